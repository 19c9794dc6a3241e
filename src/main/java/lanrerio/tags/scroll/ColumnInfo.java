/*
 * Holds one visible column's id, saved weight and laid-out pixel width.
 */
package lanrerio.tags.scroll;

class ColumnInfo {
    int columnId;
    int weight;
    int width;
}
