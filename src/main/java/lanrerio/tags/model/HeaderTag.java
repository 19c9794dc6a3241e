/*
 * BaseTag request that adds a title to the inherited enabled flag and action.
 */
package lanrerio.tags.model;

public class HeaderTag extends BaseTag {
  public static final String className = HeaderTag.class.getSimpleName();
  public String title;

  @Override
  public String getId() {
    return className;
  }
}
