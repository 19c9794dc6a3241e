/*
 * Supplies Cursor2 instances through its single create method.
 */
package lanrerio.chain;

public interface CursorFactory {
    Cursor2 create();
}
