/*
 * Request with a name, label, initial-value and value string arrays, and a Width mode that
 * defaults to NORMAL.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class SearchTag implements CommandRequest {
  public static final String className = SearchTag.class.getSimpleName();
  public String name;
  public Width mode = Width.NORMAL;
  public String[] labels;
  public String[] initialValues;
  public String[] values;

  @Override
  public String getId() {
    return className;
  }
}
