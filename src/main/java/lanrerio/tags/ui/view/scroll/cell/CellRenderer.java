package lanrerio.tags.ui.view.scroll.cell;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/** One cell of an item row: measured for a width, then drawn at an origin with the measured size. */
public abstract class CellRenderer {

    private Point size = new Point(0, 0);

    /**
     * @param gc may be null for cells that measure without text
     * @param heightHint the height the cell may fill (text cells: number of lines)
     */
    public abstract Point measure(GC gc, int width, int heightHint);

    public abstract void draw(GC gc, Point origin);

    public void setSize(Point size) {
        this.size = size;
    }

    public Point getSize() {
        return size;
    }

    public void dispose() {
    }
}
