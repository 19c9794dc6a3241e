/*
 * Tag id, name and color; color is null when the file has none.
 */
package lanrerio.tags.model2;

public class TagInfo {
    public Integer id;
    public String name;
    public String color;
}
