/*
 * Load failure kinds: I/O error, malformed or empty JSON, or a version newer than supported.
 */
package lanrerio.tags.sort;

public enum DriveLoadError {
  IO, JSON, VERSION
}
