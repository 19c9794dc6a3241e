/*
 * BaseTag request with two strings, first and second, beside the inherited flag and action.
 */
package lanrerio.tags.model;

public class PairTag extends BaseTag {
  public static final String className = PairTag.class.getSimpleName();
  public String first;
  public String second;

  @Override
  public String getId() {
    return className;
  }
}
