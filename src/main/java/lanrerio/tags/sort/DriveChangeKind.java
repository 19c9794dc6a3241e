/*
 * The values that DriveChangeException's kind field can carry.
 */
package lanrerio.tags.sort;

public enum DriveChangeKind {
  CHANGED, ERROR, READ_ONLY
}
