/*
 * Wraps an IO failure together with the path being read or written.
 */
package lanrerio.chain;

import java.nio.file.Path;

public class IoStorageException extends StorageException {
	public IoStorageException(Throwable cause, Path path) {
		super(cause, path);
	}
}
