/*
 * Tells which tag operation (add, update or move) rejected a name.
 */
package lanrerio.tags.sync;

public enum TagErrorKind {
    NEW,
    UPDATE,
    MOVE
}
