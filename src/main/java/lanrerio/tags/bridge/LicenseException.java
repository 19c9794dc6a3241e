/*
 * Unchecked exception that declares no message or fields of its own.
 */
package lanrerio.tags.bridge;

public class LicenseException extends RuntimeException {
}
