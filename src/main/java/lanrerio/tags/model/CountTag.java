package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class CountTag implements CommandRequest {
  public static final String className = CountTag.class.getSimpleName();
  public String title;
  public String subtitle;
  public int count;
  public boolean flag;

  @Override
  public String getId() {
    return className;
  }
}
