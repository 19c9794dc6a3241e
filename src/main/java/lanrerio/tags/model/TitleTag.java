/*
 * BaseTag request that adds a name to the inherited flag and action.
 */
package lanrerio.tags.model;

public class TitleTag extends BaseTag {
  public static final String className = TitleTag.class.getSimpleName();
  public String name;

  @Override
  public String getId() {
    return className;
  }
}
