/*
 * Maps an index to a name and reports whether it is a database drive.
 */
package lanrerio.tags;

public interface ItemLookup {

    String nameAt(int index);

    boolean isDatabaseDrive(int index);
}
