/*
 * Exposes the BlockStorage behind an object; Blockchain implements this interface.
 */
package lanrerio.chain;

public interface StorageHolder {
	BlockStorage getStorage();
}
