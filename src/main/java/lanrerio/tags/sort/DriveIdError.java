/*
 * DriveRegistry.allocateFilesDir uses IO for I/O failures and TOO_MANY_FILES when no numbered
 * folder fits.
 */
package lanrerio.tags.sort;

public enum DriveIdError {
  IO,
  TOO_MANY_FILES
}
