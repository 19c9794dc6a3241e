package lanrerio.tags.ui.view.scroll.cell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class CellPainter {

    /**
     * Draws a cell aligned in the area (SWT.BEGINNING, SWT.CENTER, SWT.END);
     * an area of height 0 takes the height of the cell.
     */
    public static void drawCell(CellRenderer cell, GC gc, Rectangle area, int hAlign, int vAlign) {
        Point size = cell.getSize();
        int height = area.height == 0 ? size.y : area.height;
        cell.draw(gc, new Point(align(area.x, area.width, size.x, hAlign), align(area.y, height, size.y, vAlign)));
    }

    private static int align(int start, int length, int size, int alignment) {
        switch (alignment) {
            case SWT.CENTER: return start + (length - size) / 2;
            case SWT.END: return start + length - size;
            default: return start;
        }
    }
}
