/*
 * Carries the cause and the file path when replaying a stored chain fails.
 */
package lanrerio.chain;

import java.nio.file.Path;

public class ChainLoadException extends StorageException {
	public ChainLoadException(Throwable cause, Path path) {
		super(cause, path);
	}
}
