/*
 * Cursor contract over Update values: copy, put, get relative to a previous cursor, consistency
 * check and repair.
 */
package lanrerio.chain;

public interface Cursor2 {

    Cursor2 copy();

    void put(Update update, boolean strict);

    Update get(Cursor2 prev);

    void repair();

    boolean isConsistent();
}
