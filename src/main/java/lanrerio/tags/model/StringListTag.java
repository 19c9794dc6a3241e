package lanrerio.tags.model;

import java.util.List;

import lanrerio.actions.CommandRequest;

public class StringListTag implements CommandRequest {
  public static final String className = StringListTag.class.getSimpleName();
  public String name;
  public List<String> values;
  public int start = -1;
  public int end = -1;

  @Override
  public String getId() {
    return className;
  }
}
