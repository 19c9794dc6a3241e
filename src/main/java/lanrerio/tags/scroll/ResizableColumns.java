/*
 * Lays out and paints one table row per item: a fixed-width bar area on the left, a separator,
 * then the visible columns with draggable separators between them. update copies the visible
 * columns and sizing from TableOptions and calls reset, which marks the widths dirty. Column
 * widths are then computed lazily from the weights on the first measure or paint. computeSize
 * measures and caches every cell's size, and paint draws those cells into the same layout.
 * Pressing a separator starts a drag, moving resizes neighbouring columns down to a minimum width,
 * and release copies widths into weights and fires an event; applyColumnWidths writes the weights
 * back to options.
 */
package lanrerio.tags.scroll;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import lanrerio.tags.Column;
import lanrerio.tags.TableOptions;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ui.view.scroll.cell.CellPainter;
import lanrerio.tags.ui.view.scroll.cell.CellRenderer;
import lanrerio.tags.ui.view.scroll.cell.RowCell;
import lanrerio.tags.ui.view.scroll.style.BarSettings;
import lanrerio.tags.ui.view.scroll.style.TagSettings;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.CursorCache;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.SwtUtils;

public class ResizableColumns extends TagRow {

    /**
     * Size level from the options: 0, 1 or 2; any other value makes getSizeBasedWidth throw.
     */
    private int sizeLevel;
    private int barHeight;
    private int outerPadding;
    private int cellPadding;
    private int basePadding;
    private int separatorWidth;
    private List<ColumnInfo> columns = new ArrayList<>();
    /**
     * Set by reset; getLayoutWidth reruns distributeWidth only while this is true, so the widths
     * changed during a drag are kept until the next reset.
     */
    private boolean widthsDirty = true;
    private int hitTolerance;
    private int minColumnWidth;
    /**
     * Last cursor state shown, so the cursor is set only when hovering over a separator starts or
     * stops.
     */
    private boolean hoverSeparator = false;
    /**
     * Index of the column left of the separator being dragged, or -1 when no separator drag is
     * active.
     */
    private int dragColumn = -1;
    /**
     * Separator position and mouse x at press time; dragSeparator keeps their offset so the
     * separator does not jump to the pointer.
     */
    private int dragStartPos;
    private int dragStartMouse;

    public ResizableColumns(CompositeComponent parent, String type) {
        super(parent, type);
        cellPadding = DpiScaler.toRoundedPixels(117,4d);
        basePadding = DpiScaler.toRoundedPixels(117,3d);
        outerPadding = basePadding;
        separatorWidth = DpiScaler.toRoundedPixels(110,2d);
        setHorizontalMargin(0);
        setVerticalMargin(DpiScaler.toRoundedPixels(110,2d));
        setGap(DpiScaler.toRoundedPixels(110,2d));
        setBackground(Colors.gray(230));
        hitTolerance = DpiScaler.toRoundedPixels(117,5d);
        minColumnWidth = DpiScaler.toPixels(10);
        // Leaving the control restores the arrow cursor, even if the pointer left while over a
        // separator.
        addHandler(SWT.MouseExit, this::resetCursor);
    }

    @Override
    protected void reset() {
        super.reset();
        // Column widths depend on the row size and the options, so they are recomputed on the next
        // layout.
        widthsDirty = true;
    }

    @Override
    public void update(ViewOption opts) {
        TableOptions options = (TableOptions) opts;
        ((TagSettings)getHandler(2).getSettings()).setTagLastOnly(opts.tagLastOnly);
        // sizeLevel must be set before setRadius below, because innerWidth reads it through
        // getSizeBasedWidth.
        sizeLevel = opts.size;
        barHeight = sizeLevel < 2 ? getLineHeight() : Math.round(1.2f*getLineHeight());
        BarSettings barSettings = ((BarSettings)getHandler(0).getSettings());
        barSettings.setHeight(barHeight);
        barSettings.setRadius(Math.max(DpiScaler.toRoundedPixels(110,12), Math.round(0.25f * innerWidth())));
        barSettings.setGap(DpiScaler.toRoundedPixels(110,1));
        barSettings.setStyle(SWT.CENTER);
        // Replaces the column list and then calls reset, so the new columns get widths on the next
        // measure or paint.
        columns = copyVisibleColumns(options.columns);
        reset();
    }

    private List<ColumnInfo> copyVisibleColumns(List<Column> srcColumns) {
        List<ColumnInfo> columns = new ArrayList<>();
        for (Column column : srcColumns) {
            if (column.visible) {
                ColumnInfo info = new ColumnInfo();
                info.columnId = column.columnId;
                // The configured width becomes a relative weight; info.width stays 0 until
                // distributeWidth runs.
                info.weight = column.width;
                columns.add(info);
            }
        }
        return columns;
    }

    public void applyColumnWidths(TableOptions options) {
        for (ColumnInfo info: columns) {
            // findColumn returns null for an unknown id, so each copied id must still exist in
            // options.columns.
            findColumn(options.columns, info.columnId).width = info.weight;
        }
    }

    private Column findColumn(List<Column> columns, int columnId) {
        for (Column column: columns) {
            if (column.columnId == columnId) {
                return column;
            }
        }
        return null;
    }

    private int getLayoutWidth(ColumnInfo info) {
        // Lazy layout: the first width request after a reset lays out all columns at once, and
        // later calls return the cached widths.
        if (widthsDirty) {
            layoutColumns();
            widthsDirty = false;
        }
        return info.width;
    }

    private void layoutColumns() {
        // The space left for columns is the row width minus the bar area and its separator.
        distributeWidth(getSize().x - getFixedWidth());
    }

    protected int getFixedWidth() {
        return getSizeBasedWidth() + separatorWidth;
    }

    private int getSizeBasedWidth() {
        switch (sizeLevel) {
            case 0: return getLineHeight() + 2 * basePadding;
            case 1: return scaledWidth(3f);
            case 2: return scaledWidth(4.2f);
            default:
                throw new IllegalArgumentException("sizeLevel = " + sizeLevel);
        }
    }

    private int scaledWidth(float scale) {
        // Example: line height 16, gap 2, basePadding 3 and scale 3 give round(48 + 4 + 6) = 58
        // pixels.
        return Math.round(scale * getLineHeight() + (scale - 1) * gap + 2 * basePadding);
    }

    // every column but the last gets its weighted share; the last one takes what remains
    private void distributeWidth(int available) {
        // Example: 300 pixels, separator 2 and weights 100, 100, 50: the first width is
        // round(300/254*100) = 118, leaving 180; the second is round(180/152*100) = 118, leaving
        // 60, which goes to the last column. That makes 118+2+118+2+60 = 300.
        int size = columns.size();
        int remainToGrow = available;
        for (int i = 0; i < size; i++) {
            ColumnInfo info = columns.get(i);
            if (i + 1 < size) {
                float p = proportion(columns, i, remainToGrow);
                // Non-last columns never drop below minColumnWidth; the last column takes the
                // remainder, so it can be smaller when space is short.
                info.width = Math.max(Math.round(p*info.weight), minColumnWidth);
                remainToGrow -= info.width + separatorWidth;
            } else {
                info.width = remainToGrow;
            }
        }
    }

    private float proportion(List<ColumnInfo> columns, int fromIndex, int available) {
        return (float)available/remainingWeight(fromIndex);
    }

    /**
     * Sums the weights from startIndex to the end plus one separator between each pair, so
     * separators take part in the share like weight units.
     */
    private int remainingWeight(int startIndex) {
        int totalWeight = 0;
        int size = columns.size();
        for (int i = startIndex; i < size; i++) {
            totalWeight += columns.get(i).weight;
            if (i + 1 < size) {
                totalWeight += separatorWidth;
            }
        }
        return totalWeight;
    }

    @Override
    protected int computeSize(int row, GC gc) {
        int minHeight = minimumSize();
        // Without a GC nothing can be measured, so only the one-line minimum height is returned.
        if (gc == null) {
            return minHeight;
        }
        CellRenderer barHandler = getHandler(0).getCell(row);
        Point size = barHandler.measure(null, sizeLevel == 0? -2: innerWidth(), 0);
        // The measured size is cached on the cell; paint draws it later without measuring again.
        barHandler.setSize(size);
        int contentHeight = Math.max(size.y, barHeight);
        int measureHeight = contentHeight;
        // At the largest size, text columns get at least two tag lines of height to measure into.
        if (sizeLevel == 2) {
            RowCell tagHandler = (RowCell) getHandler(2).getCell(row);
            measureHeight = Math.max(measureHeight, tagHandler.lineHeight(2));
        }
        int columnsHeight = 0;
        for (ColumnInfo info: columns) {
            // Handlers are looked up by column id, so ids share one index space with the bar
            // handler 0.
            CellRenderer column = getHandler(info.columnId).getCell(row);
            Point cellSize = column.measure(gc, contentWidth(info), measureHeight);
            column.setSize(cellSize);
            columnsHeight = Math.max(columnsHeight, cellSize.y);
        }
        // Cell padding applies above and below, and the row is never shorter than minimumSize.
        return Math.max(Math.max(contentHeight, columnsHeight) + 2 * basePadding, minHeight);
    }

    private int minimumSize() {
        return getLineHeight() + 2*basePadding;
    }

    private int innerWidth() {
        return getSizeBasedWidth() - 2 * outerPadding;
    }

    private int contentWidth(ColumnInfo info) {
        return getLayoutWidth(info) - 2 * cellPadding;
    }

    @Override
    protected void paint(GC gc, int index, Rectangle bounds) {
        // paintColumn leaves the clipping set to the last text area, so it is cleared before the
        // full row is filled.
        SwtUtils.restoreClipping(gc);
        gc.setBackground(rowColor(index));
        gc.fillRectangle(bounds);
        // The bar cell is centred inside the fixed area, inset by outerPadding on every side.
        Rectangle area = new Rectangle(bounds.x + outerPadding, bounds.y + outerPadding
                                , getSizeBasedWidth() - 2 * outerPadding, bounds.height - 2 * outerPadding);
        CellPainter.drawCell(getHandler(0).getCell(index), gc, area, SWT.CENTER
                                , SWT.CENTER);

        gc.setBackground(separatorColor());
        // The first separator sits right after the fixed area, matching the x offset used by
        // getColumnArea.
        gc.fillRectangle(bounds.x + getSizeBasedWidth(), bounds.y, separatorWidth, bounds.height);
        paintColumns(gc, index, getColumnArea(bounds));
    }

    private void paintColumns(GC gc, int index, Rectangle bounds) {
        int left = bounds.x;
        int size = columns.size();
        for (int i = 0; i < size; i++) {
            ColumnInfo info = columns.get(i);
            // Widths come from getLayoutWidth, so painting lays out the columns if they are dirty.
            Rectangle columnArea = new Rectangle(left, bounds.y, getLayoutWidth(info), bounds.height);
            paintColumn(gc, index, info.columnId, columnArea);
            if (i + 1 < size) {
                SwtUtils.restoreClipping(gc);
                gc.setBackground(separatorColor());
                gc.fillRectangle(
                        columnArea.x + columnArea.width,
                        columnArea.y,
                        separatorWidth,
                        columnArea.height
                );
                // Advances by width plus separator, the same step that distributeWidth,
                // findColumnAt and separatorPosition use, so painted and hit-tested separators
                // line up.
                left += columnArea.width + separatorWidth;
            }
        }
    }

    private void paintColumn(GC gc, int index, int columnId, Rectangle bounds) {
        Rectangle textArea = new Rectangle(
                bounds.x + cellPadding,
                bounds.y + basePadding,
                bounds.width - 2 * cellPadding,
                bounds.height - 2 * basePadding
        );
        // Clipping keeps cell content from spilling into the padding or the neighbouring column.
        gc.setClipping(textArea);
        gc.setForeground(Theme.colorOutline);
        CellRenderer cell = getHandler(columnId).getCell(index);
        // Only column ids 1 to 4 are drawn; any other id leaves its column empty.
        switch (columnId) {
            case 1: cell.draw(gc, SwtUtils.getRectangleOrigin(textArea)); break;
            case 2: cell.draw(gc, SwtUtils.getRectangleOrigin(textArea)); break;
            case 3: cell.draw(gc, SwtUtils.getRectangleOrigin(textArea)); break;
            case 4: cell.draw(gc, SwtUtils.getRectangleOrigin(textArea)); break;
            default: break;
        }
    }

    @Override
    protected void onMouseDown(MouseEvent e) {
        // A press near a separator starts a column drag; any other press goes to the superclass.
        dragColumn = hitSeparator(e.getPosition());
        if (dragColumn != -1) {
            startDragging();
            // The starting separator position and mouse x are kept so each move can be applied
            // relative to the press.
            dragStartPos = separatorPosition(dragColumn);
            dragStartMouse = e.x;
        } else {
            super.onMouseDown(e);
        }
    }

    private int hitSeparator(Point position) {
        int index = indexAt(position.x, position.y);
        if (!isValidIndex(index)) {
            return -1;
        }
        // Hit-testing uses the row under the pointer and ignores points in the bar area.
        Rectangle area = getColumnArea(getCellBounds(index));
        if (!area.contains(position)) {
            return -1;
        }
        // The x position is passed relative to the column area, as findColumnAt expects.
        return findColumnAt(columns, position.x - area.x);
    }

    protected Rectangle getColumnArea(Rectangle bounds) {
        int fixedWidth = getFixedWidth();
        return new Rectangle(
                bounds.x + fixedWidth,
                bounds.y,
                bounds.width - fixedWidth,
                bounds.height
        );
    }

    private int findColumnAt(List<ColumnInfo> columns, int pos) {
        int sep = 0;
        int size = columns.size();
        // The last column has no separator on its right, so only size-1 separators are checked.
        for (int i = 0; i < size - 1; i++) {
            ColumnInfo info = columns.get(i);
            // Centre of the separator after column i, relative to the column area; it reads
            // info.width directly, so it relies on a layout having run during measure or paint.
            int right = sep + info.width + separatorWidth / 2;
            // Separators lie further right at each step, so a point before this tolerance window
            // cannot hit any later one. Example: width 118, separator 2, tolerance 5 gives centre
            // 119; x 114 to 124 hits, x 110 returns -1.
            if (pos < right - hitTolerance) {
                return -1;
            }
            if (pos <= right + hitTolerance) {
                return i;
            }
            sep += info.width + separatorWidth;
        }
        return -1;
    }

    /**
     * Returns the row-relative x of the left edge of the separator after column index. Example:
     * fixed 60, widths 118 and 118, separator 2: index 1 gives 60+118+2+118 = 298.
     */
    private int separatorPosition(int index) {
        int position = getFixedWidth();
        for (int i = 0; i <= index; i++) {
            position += columns.get(i).width;
            if (i + 1 <= index) {
                position += separatorWidth;
            }
        }
        return position;
    }

    @Override
    protected void onMouseMove(MouseEvent e) {
        // With no button held, the move only updates the resize cursor.
        if (!isDragging()) {
            boolean hoverSeparator = hitSeparator(e.getPosition()) != -1;
            if (hoverSeparator != this.hoverSeparator) {
                int type = hoverSeparator ? SWT.CURSOR_SIZEWE: SWT.CURSOR_ARROW;
                getRootControl().setCursor(CursorCache.getCursor(type));
                this.hoverSeparator = hoverSeparator;
            }
        } else if (dragColumn != -1) {
            dragSeparator(e.x);
            redrawAll();
        } else {
            super.onMouseMove(e);
        }
    }

    private void dragSeparator(int mouseX) {
        // Subtracting the press offset gives the separator position the pointer now asks for.
        int area = mouseX - (dragStartMouse - dragStartPos);
        // The clamp keeps every column on both sides at least minColumnWidth wide.
        int newPosition = Math.min(Math.max(area, minSeparatorPosition(dragColumn)), maxSeparatorPosition(dragColumn));
        // The difference to the current separator position is the step applied in this move.
        area = newPosition - separatorPosition(dragColumn);
        // Moving right shrinks the columns after the separator, nearest first, and widens the
        // dragged column; moving left shrinks the dragged column and those before it, and widens
        // the next one. Example: a move of +20 takes 20 from column dragColumn+1 and adds 20 to
        // dragColumn.
        if (area > 0) {
            growColumns(dragColumn, area);
            columns.get(dragColumn).width += area;
        } else {
            shrinkColumnsBefore(dragColumn, -area);
            columns.get(dragColumn + 1).width -= area;
        }
    }

    /**
     * Separator position when columns 0 to columnIndex are all at minimum width.
     */
    private int minSeparatorPosition(int columnIndex) {
        return getFixedWidth()
                + (columnIndex + 1) * minColumnWidth
                + columnIndex * separatorWidth;
    }

    /**
     * Separator position when every column after columnIndex is at minimum width, each with its
     * separator.
     */
    private int maxSeparatorPosition(int columnIndex) {
        return getSize().x
                - (columns.size() - columnIndex - 1)*(minColumnWidth + separatorWidth);
    }

    /**
     * Takes width from the columns right of fromIndex in turn, stopping once the whole amount has
     * been removed.
     */
    private void growColumns(int fromIndex, int width) {
        int size = columns.size();
        int remaining = width;
        for (int i = fromIndex + 1; i < size; i++) {
            remaining = shrinkColumn(i, remaining);
            if (remaining == 0) {
                break;
            }
        }
    }

    /**
     * Returns the part of amount that could not be removed because of the minimum width. Example:
     * width 30, minimum 10, amount 25 leaves width 10 and returns 5.
     */
    private int shrinkColumn(int index, int amount) {
        ColumnInfo info = columns.get(index);
        int adjustedWidth = Math.max(info.width - amount, minColumnWidth);
        int removed = info.width - adjustedWidth;
        info.width = adjustedWidth;
        return amount - removed;
    }

    private void shrinkColumnsBefore(int fromIndex, int amount) {
        int delta = amount;
        // Starts with the dragged column itself and moves left, so the nearest columns shrink
        // first.
        for (int i = fromIndex; i >= 0; i--) {
            delta = shrinkColumn(i, delta);
            if (delta == 0) {
                break;
            }
        }
    }

    @Override
    protected void onMouseMoveEnd(MouseEvent e) {
        if (dragColumn != -1) {
            if (isDragging()) {
                // Copying the widths into the weights makes the next distributeWidth reproduce the
                // dragged layout and lets applyColumnWidths save it.
                columns.forEach(info -> info.weight = info.width);
                redrawAll();
                // notify listeners that the column widths changed
                MouseEvent evt = new MouseEvent();
                evt.type = 637233;
                fireEvent(evt);
            }
            // Ends the separator drag whether or not a drag was in progress.
            dragColumn = -1;
        }
    }

    private void resetCursor(MouseEvent e) {
        hoverSeparator = false;
        getRootControl().setCursor(CursorCache.getCursor(SWT.CURSOR_ARROW));
    }
}
