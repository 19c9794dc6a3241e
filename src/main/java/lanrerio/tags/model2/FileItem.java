/*
 * File or folder entry of the stored model; isFile false marks a folder, and drive is a numeric
 * drive id.
 */
package lanrerio.tags.model2;

public class FileItem extends Item {
    public boolean isFile;
    public int drive;
    public String folder;
    public String name;
    public String altName;
    public String comment;

    @Override
    public ItemKind getKind() {
        return ItemKind.FILE;
    }
}
