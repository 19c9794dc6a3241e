/*
 * Carries the parse failure and the path of an unreadable JSON file.
 */
package lanrerio.chain;

import java.nio.file.Path;

public class CorruptFileException extends StorageException {
	public CorruptFileException(Throwable exception, Path path) {
		super(exception, path);
	}
}
