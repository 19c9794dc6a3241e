/*
 * A parsed tag file: parent id, null for a root, and the tag data.
 */
package lanrerio.tags.model2;

public class Tag {
    public Integer parentId;
    public TagInfo data;
}
