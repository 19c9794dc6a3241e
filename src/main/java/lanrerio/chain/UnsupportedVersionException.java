/*
 * Marks a file written with a newer version; it carries only the path.
 */
package lanrerio.chain;

import java.nio.file.Path;

public class UnsupportedVersionException extends StorageException {
	public UnsupportedVersionException(Path path) {
		super(path);
	}
}
