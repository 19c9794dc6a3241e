/*
 * Lays out items as a grid of cards, each a bar cell on top followed by optional name, tags, date
 * and other rows stacked with rowSpacing. update picks the padding and bar dimensions for the size
 * level, configures the bar and tag handlers, and sets the column count with fitWidth. computeSize
 * measures every card in a grid row and caches the cell sizes. paint places the cells using those
 * cached sizes, so it depends on a prior measure with a GC.
 */
package lanrerio.tags.scroll;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import lanrerio.tags.PreviewOptions;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ui.view.scroll.cell.CellPainter;
import lanrerio.tags.ui.view.scroll.cell.CellRenderer;
import lanrerio.tags.ui.view.scroll.cell.RowCell;
import lanrerio.tags.ui.view.scroll.style.BarSettings;
import lanrerio.tags.ui.view.scroll.style.TagSettings;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;

public class StackedBarTag extends TagRow  {

    private int horizontalPadding;
    private int verticalPadding;
    private int barWidth;
    private int totalWidth;
    private int barHeight;
    private int rowSpacing;
    private int nameLines = 2;
    private int tagLines = 2;
    private int otherLines = 2;
    private boolean showName;
    private boolean showTags;
    private boolean showDate;
    private boolean showOther;

    public StackedBarTag(CompositeComponent parent, String type) {
        super(parent, type);
        setHorizontalMargin(DpiScaler.toRoundedPixels(110,3d));
        setVerticalMargin(DpiScaler.toRoundedPixels(110,3d));
        setGap(0);
    }

    @Override
    public void update(ViewOption opts) {
        PreviewOptions options = (PreviewOptions) opts;
        // Size level 0 and 1 differ only in bar size and spacing; every other value uses the
        // largest set.
        if (options.size == 0) {
            horizontalPadding = DpiScaler.toRoundedPixels(110,10);
            verticalPadding = DpiScaler.toRoundedPixels(110,12);
            barWidth = DpiScaler.toPixels(25);
            barHeight = DpiScaler.toPixels(8);
            rowSpacing = DpiScaler.toRoundedPixels(110,6);
        } else if (options.size == 1){
            horizontalPadding = DpiScaler.toRoundedPixels(110,10);
            verticalPadding = DpiScaler.toRoundedPixels(110,12);
            barWidth = DpiScaler.toPixels(35);
            barHeight = DpiScaler.toPixels(10);
            rowSpacing = DpiScaler.toRoundedPixels(110,8);
        } else {
            horizontalPadding = DpiScaler.toRoundedPixels(110,12);
            verticalPadding = DpiScaler.toRoundedPixels(110,14);
            barWidth = DpiScaler.toPixels(50);
            barHeight = DpiScaler.toPixels(13);
            rowSpacing = DpiScaler.toRoundedPixels(110,8);
        }
        int barRadius = Math.round(0.75f*barHeight);
        int markWidth = DpiScaler.toRoundedPixels(110,2);
        // Cell width used by fitWidth: the bar plus horizontal padding on both sides.
        totalWidth = barWidth + 2*horizontalPadding;
        ((TagSettings)getHandler(2).getSettings()).setTagLastOnly(opts.tagLastOnly);
        BarSettings barSettings = ((BarSettings)getHandler(0).getSettings());
        barSettings.setHeight(barHeight);
        barSettings.setRadius(barRadius);
        barSettings.setGap(markWidth);
        barSettings.setStyle(SWT.END);
        showName = options.showName;
        showTags = options.showTags;
        showDate = options.showDate;
        showOther = options.showOther;
        reset();
        fitWidth(getSize().x);
    }

    @Override
    protected void fitWidth(int width) {
        int margin = getMargin();
        // Each card takes totalWidth plus one margin, and one more margin closes the row. Example:
        // width 400, margin 3, totalWidth 45 gives 397/48 = 8 columns.
        int columns = (width - margin) / (totalWidth + margin);
        if (columns == 0) {
            // At least one column, even when the width is narrower than a card.
            columns = 1;
        }
        setColumns(columns);
    }

    @Override
    protected int computeSize(int row, GC gc) {
        if (gc == null) {
            // Without a GC, only an estimate with one line per shown row is possible.
            return getMinimumHeight();
        }
        // Row height is the tallest bar cell plus the tallest text stack in this grid row, so all
        // cards in a row share one layout.
        return maxRowHeight(row, true) + maxBarHeight(row, gc) + 2 * verticalPadding;
    }

    private int getMinimumHeight() {
        return barHeight + sumRowHeights() + 2 * verticalPadding;
    }

    private int sumRowHeights() {
        int height = 0;
        if (showName) {
            height += rowSpacing + getLineHeight();
        }
        if (showTags) {
            height += rowSpacing + getLineHeight();
        }
        if (showDate) {
            height += rowSpacing + getLineHeight();
        }
        if (showOther) {
            height += rowSpacing + getLineHeight();
        }
        return height;
    }

    /**
     * The items of grid row r are indices r*columns to r*columns+columns-1, for example 6 to 8 for
     * row 2 with 3 columns; the last row may stop early.
     */
    private int maxRowHeight(int row, boolean measure) {
        int maxHeight = 0;
        int columns = getColumnsPerRow();
        for (int i = 0; i < columns; i++) {
            int index = row*columns + i;
            if (index >= items.size()) {
                break;
            }
            maxHeight = Math.max(maxHeight, itemHeight(index, measure));
        }
        return maxHeight;
    }

    private int itemHeight(int index, boolean measure) {
        CellRenderer cell = getHandler(0).getCell(index);
        if (measure) {
            // When measure is false the size cached by computeSize is reused, as paint does.
            cell.setSize(cell.measure(null, barWidth, 0));
        }
        return cell.getSize().y;
    }

    private int maxBarHeight(int row, GC gc) {
        int maxHeight = 0;
        int columns = getColumnsPerRow();
        for (int i = 0; i < columns; i++) {
            int index = row*columns + i;
            if (index >= items.size()) {
                break;
            }
            maxHeight = Math.max(maxHeight, itemContentHeight(index, gc));
        }
        return maxHeight;
    }

    private int itemContentHeight(int index, GC gc) {
        int height = 0;
        if (showName) {
            RowCell row = (RowCell) getHandler(1).getCell(index);
            // Names, tags and other rows are limited to two lines; the date is measured with
            // height 1, and each row adds rowSpacing before it.
            Point size = row.measure(gc, contentWidth(index), row.lineHeight(nameLines));
            row.setSize(size);
            height += rowSpacing + size.y;
        }
        if (showTags) {
            RowCell row = (RowCell) getHandler(2).getCell(index);
            Point size = row.measure(gc, contentWidth(index), row.lineHeight(tagLines));
            row.setSize(size);
            height += rowSpacing + size.y;
        }
        if (showDate) {
            CellRenderer row = getHandler(3).getCell(index);
            Point size = row.measure(gc, contentWidth(index), 1);
            row.setSize(size);
            height += rowSpacing + size.y;
        }
        if (showOther) {
            RowCell row = (RowCell) getHandler(4).getCell(index);
            Point size = row.measure(gc, contentWidth(index), row.lineHeight(otherLines));
            row.setSize(size);
            height += rowSpacing + size.y;
        }
        return height;
    }

    private int contentWidth(int index) {
        // Text width is the width of the item's grid column minus padding on both sides.
        int columnWidth = getColumnWidth(getColumnIndex(index));
        return columnWidth - 2 * horizontalPadding;
    }

    @Override
    protected void paint(GC gc, int index, Rectangle bounds) {
        gc.setClipping(bounds);
        gc.setBackground(rowColor(index));
        gc.fillRectangle(bounds);
        int rowIndex = toRowIndex(index);
        // The bar area uses the tallest bar in the grid row, so text rows start at the same y in
        // every card of that row.
        int top = maxRowHeight(rowIndex, false);
        Rectangle area = new Rectangle(bounds.x + horizontalPadding
                , bounds.y + verticalPadding
                , bounds.width - 2 * horizontalPadding, top);
        CellRenderer handler = getHandler(0).getCell(index);
        // The bar is aligned to the bottom of its area, so shorter bars sit on the same baseline.
        CellPainter.drawCell(handler, gc, area, SWT.CENTER, SWT.END);
        // The blocks follow the same order as itemContentHeight so the painted offsets match the
        // measured heights.
        if (showName) {
            gc.setForeground(Theme.colorOutline);
            area = new Rectangle(bounds.x + horizontalPadding
                            , bounds.y + verticalPadding + top + rowSpacing
                            , bounds.width - 2 * horizontalPadding, 0);
            CellRenderer h = getHandler(1).getCell(index);
            CellPainter.drawCell(h, gc, area, SWT.CENTER, SWT.BEGINNING);
            top += rowSpacing + h.getSize().y;
        }
        if (showTags) {
            gc.setForeground(Theme.colorOutline);
            // Tag cells are painted with the border colour as background.
            gc.setBackground(Theme.colorBorder);
            area = new Rectangle(bounds.x + horizontalPadding
                    , bounds.y + verticalPadding + top + rowSpacing
                    , bounds.width - 2 * horizontalPadding, 0);
            CellRenderer h = getHandler(2).getCell(index);
            CellPainter.drawCell(h, gc, area, SWT.CENTER, SWT.BEGINNING);
            top += rowSpacing + h.getSize().y;
        }
        if (showDate) {
            gc.setForeground(Theme.colorOutline);
            area = new Rectangle(bounds.x + horizontalPadding
                    , bounds.y + verticalPadding + top + rowSpacing
                    , bounds.width - 2 * horizontalPadding, 0);
            CellRenderer h = getHandler(3).getCell(index);
            CellPainter.drawCell(h, gc, area, SWT.CENTER, SWT.BEGINNING);
            top += rowSpacing + h.getSize().y;
        }
        // The last row does not advance top because nothing is drawn below it.
        if (showOther) {
            gc.setForeground(Theme.colorOutline);
            area = new Rectangle(bounds.x + horizontalPadding
                    , bounds.y + verticalPadding + top + rowSpacing
                    , bounds.width - 2 * horizontalPadding, 0);
            CellRenderer h = getHandler(4).getCell(index);
            CellPainter.drawCell(h, gc, area, SWT.CENTER, SWT.BEGINNING);
        }
    }
}
