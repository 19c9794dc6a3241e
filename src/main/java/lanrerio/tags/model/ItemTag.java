/*
 * BaseTag request adding cloud flags, comment, URL, label and a NewFilesPolicy kind to the
 * inherited enabled flag and action.
 */
package lanrerio.tags.model;

import lanrerio.tags.NewFilesPolicy;

public class ItemTag extends BaseTag {
  public static final String className = ItemTag.class.getSimpleName();
  public boolean toCloud;
  public String comment;
  public String url;
  public boolean cloudAvailable;
  public NewFilesPolicy kind;
  public String label;

  @Override
  public String getId() {
    return className;
  }
}
