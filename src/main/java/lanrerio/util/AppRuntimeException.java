/*
 * Unchecked exception type that adds no message, fields or constructors.
 */
package lanrerio.util;

public class AppRuntimeException extends RuntimeException {

}
