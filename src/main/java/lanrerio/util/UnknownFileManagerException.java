/*
 * Checked IOException raised by FileOpener when the default Linux file manager is not recognised.
 */
package lanrerio.util;

import java.io.IOException;

public class UnknownFileManagerException extends IOException {

    public UnknownFileManagerException() {
    }

    public UnknownFileManagerException(String message) {
        super(message);
    }

}
