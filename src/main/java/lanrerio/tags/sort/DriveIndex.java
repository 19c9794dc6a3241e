/*
 * Marker interface with no methods, implemented by DriveRegistry.
 */
package lanrerio.tags.sort;

public interface DriveIndex {

}
