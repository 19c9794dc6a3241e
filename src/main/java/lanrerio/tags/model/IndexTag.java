/*
 * Request carrying one index, boxed as Integer so it can also be null.
 */
package lanrerio.tags.model;

import lanrerio.actions.CommandRequest;

public class IndexTag implements CommandRequest {
  public static final String className = IndexTag.class.getSimpleName();
  public Integer index;

  @Override
  public String getId() {
    return className;
  }
}
