/*
 * Thrown by ModelReader when a model file cannot be read or parsed, carrying that file's path.
 */
package lanrerio.tags.model2;

import java.nio.file.Path;

import lanrerio.chain.StorageException;

public class ModelReadException extends StorageException {

    public ModelReadException(Throwable cause, Path file) {
        super(cause, file);
    }

}
