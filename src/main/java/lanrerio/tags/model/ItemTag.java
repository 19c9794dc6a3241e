package lanrerio.tags.model;

import lanrerio.tags.NewFilesPolicy;

public class ItemTag extends BaseTag {
  public static final String className = ItemTag.class.getSimpleName();
  public boolean checked;
  public String name;
  public String path;
  public boolean expanded;
  public NewFilesPolicy kind;
  public String label;

  @Override
  public String getId() {
    return className;
  }
}
