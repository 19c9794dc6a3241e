package lanrerio.chain;

import java.nio.file.Path;

/**
 * Base for storage failures that carry a file path. toString shows the simple class name and that
 * path instead of a message.
 */
public class StorageException extends RuntimeException {
	public final Path path;
	
	public StorageException(Path path) {
		this.path = path;
	}

	public StorageException(Throwable exception, Path path) {
		super(exception);
		this.path = path;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + ", path = " + this.path;
	}
}
