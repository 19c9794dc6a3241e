package lanrerio.tags.scroll;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import lanrerio.tags.DateFormats;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemData;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.ui.view.scroll.cell.BarCell;
import lanrerio.tags.ui.view.scroll.cell.RowCell;
import lanrerio.tags.ui.view.scroll.cell.TagCell;
import lanrerio.tags.ui.view.scroll.style.BarSettings;
import lanrerio.tags.ui.view.scroll.style.TagSettings;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.SwtUtils;
import lanrerio.widgets.images.ImageSizes;

/**
 * Virtual list of item cells, laid out in rows of {@link #getColumnsPerRow()} cells
 * (one in the table, many in the preview grid). Rows are measured when first painted;
 * until then they count with their minimum height.
 * <p>
 * Fires 237 (context menu on the selection) and 238 (activate the selection: double click, Enter).
 */
public abstract class TagRow extends CompositeComponent {

    protected List<Item> items = new ArrayList<>();
    protected int gap;
    private int horizontalMargin;
    private int verticalMargin;
    private int columns = 1;
    private Color background;
    private int lineHeight = -1;

    private int[] heights;
    private boolean[] measured;
    private int[] tops;

    private final TreeSet<Integer> selected = new TreeSet<>();
    private int anchor = -1;
    private int pendingIndex = -1;
    private boolean dragging = false;

    private RowHandler rowHandler;
    private List<ItemData> iconRules = new ArrayList<>();
    private String dateFormat = DateFormats.defaultPattern();
    private final ColumnHandler[] handlers;

    public TagRow(CompositeComponent parent, String type) {
        super(parent);
        setClassName(type);
        BarSettings barSettings = new BarSettings();
        TagSettings tagSettings = new TagSettings();
        handlers = new ColumnHandler[] {
                new ColumnHandler(barSettings, i -> new BarCell(barSettings, iconFor(items.get(i)), previewOf(items.get(i)))),
                new ColumnHandler(null, i -> new RowCell(nameOf(items.get(i)), getLineHeight())),
                new ColumnHandler(tagSettings, i -> new TagCell(tagSettings, rowHandler.getTagPaths(items.get(i).location), getLineHeight())),
                new ColumnHandler(null, i -> new RowCell(dateOf(items.get(i)), getLineHeight())),
                new ColumnHandler(null, i -> new RowCell(otherOf(items.get(i)), getLineHeight()))
        };
        addHandler(SWT.MouseDown, this::onMouseDown);
        addHandler(SWT.MouseMove, this::onMouseMove);
        addHandler(SWT.MouseUp, this::mouseUp);
        addHandler(SWT.MouseDoubleClick, this::doubleClick);
        addHandler(SWT.MenuDetect, this::menuDetect);
        addHandler(SWT.KeyDown, this::keyDown);
    }

    public abstract void update(ViewOption options);

    /** @return the height of row rowIndex; with gc == null its minimum height */
    protected abstract int computeSize(int rowIndex, GC gc);

    protected abstract void paint(GC gc, int index, Rectangle bounds);

    //region data

    public void setRowHandler(RowHandler rowHandler) {
        this.rowHandler = rowHandler;
    }

    /** Icon rules of item_icons.json. */
    public void setIconRules(List<ItemData> iconRules) {
        this.iconRules = iconRules;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setItems(List<Item> items) {
        this.items = items;
        selected.clear();
        anchor = -1;
        for (ColumnHandler handler : handlers) {
            handler.clear();
        }
        reset();
    }

    public List<Item> getItems() {
        return items;
    }

    public ColumnHandler getHandler(int id) {
        return handlers[id];
    }

    private String iconFor(Item item) {
        for (ItemData rule : iconRules) {
            if (rule.type != item.type) {
                continue;
            }
            if (item.isFile() && item.asFile().isDirectory) {
                if (rule.folder) {
                    return rule.icon;
                }
            } else if (!rule.folder && (rule.name == null || Pattern.matches(rule.name, textOf(item).toLowerCase()))) {
                return rule.icon;
            }
        }
        return null;
    }

    private static String textOf(Item item) {
        return item.isLink() ? item.asLink().url : item.asFile().name;
    }

    private Path previewOf(Item item) {
        Path folder = rowHandler.getPreviewFolder();
        if (item.isLink() && folder != null && java.nio.file.Files.isDirectory(folder)) {
            return lanrerio.paths.FileOps.listMatching(folder, item.driveId + ".*").stream().filter(ImageSizes::isValid).findFirst().orElse(null);
        }
        if (!item.isFile() || item.asFile().isDirectory) {
            return null;
        }
        // a file batch on a worker thread drops the item's path until it is done
        lanrerio.tags.PathDateFilter info = rowHandler.getItem(item.driveId);
        Path path = info != null ? info.path : null;
        return path != null && ImageSizes.isValid(path) ? path : null;
    }

    private static String nameOf(Item item) {
        if (item.isLink()) {
            return item.asLink().title.isEmpty() ? item.asLink().url : item.asLink().title;
        }
        return item.asFile().getDisplayName();
    }

    private String dateOf(Item item) {
        return DateFormats.createFormat(dateFormat).format(new Date(rowHandler.sortKey(item)));
    }

    private String otherOf(Item item) {
        if (item.isLink()) {
            return item.asLink().url;
        }
        FileItem file = item.asFile();
        if (!file.comment.isEmpty()) {
            return file.comment;
        }
        String drive = rowHandler.getDrives().nameAt(file.getEffectiveDrive());
        return (drive != null ? drive : "") + (file.path != null ? ": " + file.path : "");
    }

    //endregion

    //region layout

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public int getMargin() {
        return horizontalMargin;
    }

    public void setColumns(int columns) {
        if (columns != this.columns) {
            this.columns = columns;
            reset();
        }
    }

    public int getColumnsPerRow() {
        return columns;
    }

    /** Forgets the measured rows. */
    protected void reset() {
        heights = null;
    }

    /** Fits the cells per row to the width. */
    protected void fitWidth(int width) {
    }

    public int getLineHeight() {
        if (lineHeight == -1) {
            GC gc = new GC(getRootControl());
            lineHeight = gc.getFontMetrics().getHeight();
            gc.dispose();
        }
        return lineHeight;
    }

    private int rowCount() {
        return (items.size() + columns - 1) / columns;
    }

    private void ensureRows() {
        if (heights == null) {
            int rows = rowCount();
            heights = new int[rows];
            measured = new boolean[rows];
            for (int row = 0; row < rows; row++) {
                heights[row] = computeSize(row, null);
            }
            tops = null;
        }
        if (tops == null) {
            tops = new int[heights.length];
            int y = verticalMargin;
            for (int row = 0; row < heights.length; row++) {
                tops[row] = y;
                y += heights[row] + gap;
            }
        }
    }

    private int totalHeight() {
        ensureRows();
        int rows = heights.length;
        return rows == 0 ? 0 : tops[rows - 1] + heights[rows - 1] + verticalMargin;
    }

    /** The size of all rows; a new width fits the rows to it and measures them anew. */
    @Override
    public Point getPreferredSize(int wHint, int hHint) {
        if (wHint != getSize().x) {
            setSize(new Point(wHint, getSize().y));
            fitWidth(wHint);
            reset();
        }
        return new Point(wHint, totalHeight());
    }

    /** Measures the unmeasured rows in the area; @return true if a height changed. */
    private boolean measureRows(GC gc, Rectangle area) {
        boolean changed = false;
        ensureRows();
        for (int row = rowAt(area.y); row < heights.length && tops[row] < area.y + area.height; row++) {
            if (!measured[row]) {
                measured[row] = true;
                int height = computeSize(row, gc);
                if (height != heights[row]) {
                    heights[row] = height;
                    changed = true;
                    tops = null;
                    ensureRows();
                }
            }
        }
        return changed;
    }

    /** @return the first row that ends below y */
    private int rowAt(int y) {
        int low = 0, high = heights.length;
        while (low < high) {
            int middle = (low + high) / 2;
            if (tops[middle] + heights[middle] + gap <= y) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    public int getColumnIndex(int index) {
        return index % columns;
    }

    public int getColumnWidth(int column) {
        int available = getSize().x - (columns + 1) * horizontalMargin;
        return available / columns + (column < available % columns ? 1 : 0);
    }

    /** @return the grid row of the item at index */
    protected int toRowIndex(int index) {
        return index / columns;
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public Rectangle getCellBounds(int index) {
        ensureRows();
        int row = toRowIndex(index);
        int x = horizontalMargin;
        for (int column = 0; column < getColumnIndex(index); column++) {
            x += getColumnWidth(column) + horizontalMargin;
        }
        return new Rectangle(x, tops[row], getColumnWidth(getColumnIndex(index)), heights[row]);
    }

    /** @return the index of the item at the point, or -1 */
    public int indexAt(int x, int y) {
        ensureRows();
        int row = rowAt(y);
        for (int index = row * columns; index < (row + 1) * columns && isValidIndex(index); index++) {
            if (getCellBounds(index).contains(x, y)) {
                return index;
            }
        }
        return -1;
    }

    //endregion

    //region paint

    @Override
    protected void paintContent(GC gc) {
        Rectangle area = gc.getClipping();
        gc.setBackground(separatorColor());
        gc.fillRectangle(area);
        if (measureRows(gc, area)) {
            // the total height changed: let the scroll pane take the new size
            getRootControl().getDisplay().asyncExec(this::relayout);
        }
        SwtUtils.saveClipping(gc);
        for (int row = rowAt(area.y); row < heights.length && tops[row] < area.y + area.height; row++) {
            for (int index = row * columns; index < (row + 1) * columns && isValidIndex(index); index++) {
                paint(gc, index, getCellBounds(index));
                SwtUtils.restoreClipping(gc);
            }
        }
    }

    private void relayout() {
        if (getParent() instanceof ScrollContent && !getRootControl().isDisposed()) {
            ((ScrollContent) getParent()).owner.refresh();
        }
    }

    protected Color rowColor(int index) {
        return selected.contains(index) ? Theme.colorInfo : Theme.colorPrimary;
    }

    protected Color separatorColor() {
        return background != null ? background : getRootControl().getBackground();
    }

    //endregion

    //region selection

    public List<Integer> getSelectedRows() {
        return new ArrayList<>(selected);
    }

    public void setSelectedRows(List<Integer> rows) {
        selected.clear();
        selected.addAll(rows);
        anchor = rows.isEmpty() ? -1 : rows.get(0);
        redrawAll();
    }

    public TagRow getComponent() {
        return this;
    }

    /** Redraws the rows to show the current selection. */
    public void refreshSelection() {
        redrawAll();
    }

    /** Scrolls the scroll pane, if this is its data source, to show the item. */
    public void showItem(int index) {
        if (!(getParent() instanceof ScrollContent) || !isValidIndex(index)) {
            return;
        }
        ScrollPane pane = ((ScrollContent) getParent()).owner;
        Rectangle bounds = getCellBounds(index);
        int top = pane.getScrollPosition();
        int height = getParent().getSize().y;
        if (bounds.y < top) {
            pane.scrollTo(bounds.y);
        } else if (bounds.y + bounds.height > top + height) {
            pane.scrollTo(bounds.y + bounds.height - height);
        }
    }

    private void select(int index, int stateMask) {
        if ((stateMask & SWT.SHIFT) != 0 && anchor != -1) {
            selected.clear();
            for (int i = Math.min(anchor, index); i <= Math.max(anchor, index); i++) {
                selected.add(i);
            }
        } else if ((stateMask & DialogUtils.modifierMask()) != 0) {
            if (!selected.remove(index)) {
                selected.add(index);
            }
            anchor = index;
        } else {
            selected.clear();
            selected.add(index);
            anchor = index;
        }
        redrawAll();
    }

    protected void onMouseDown(MouseEvent e) {
        requestFocus();
        if (e.button != 1) {
            return;
        }
        int index = indexAt(e.x, e.y);
        if (index == -1) {
            setSelectedRows(new ArrayList<>());
        } else if (selected.contains(index) && (e.stateMask & (SWT.SHIFT | DialogUtils.modifierMask())) == 0) {
            // keep the selection for a drag; a plain click selects the item alone on release
            pendingIndex = index;
        } else {
            select(index, e.stateMask);
        }
    }

    protected void onMouseMove(MouseEvent e) {
    }

    protected void onMouseMoveEnd(MouseEvent e) {
    }

    protected void startDragging() {
        dragging = true;
    }

    public boolean isDragging() {
        return dragging;
    }

    private void mouseUp(MouseEvent e) {
        onMouseMoveEnd(e);
        if (pendingIndex != -1 && !e.drag && !dragging) {
            select(pendingIndex, 0);
        }
        pendingIndex = -1;
        dragging = false;
    }

    private void doubleClick(MouseEvent e) {
        if (e.button == 1 && isValidIndex(indexAt(e.x, e.y))) {
            fire(238, e);
        }
    }

    private void menuDetect(MouseEvent e) {
        // handlers of MenuDetect get display coordinates
        Point control = getRootControl().toControl(e.x, e.y);
        Point origin = toRootPoint(new Point(0, 0));
        e.setPosition(new Point(control.x - origin.x, control.y - origin.y));
        int index = indexAt(e.x, e.y);
        if (index == -1) {
            setSelectedRows(new ArrayList<>());
        } else if (!selected.contains(index)) {
            select(index, 0);
        }
        fire(237, e);
    }

    private void keyDown(MouseEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            if (!selected.isEmpty()) {
                fire(238, e);
            }
            return;
        }
        if (e.keyCode == 'a' && (e.stateMask & DialogUtils.modifierMask()) != 0) {
            selected.clear();
            for (int i = 0; i < items.size(); i++) {
                selected.add(i);
            }
            redrawAll();
            return;
        }
        int current = anchor == -1 ? -1 : selected.isEmpty() ? anchor : (anchor == selected.first() ? selected.last() : selected.first());
        int index;
        switch (e.keyCode) {
            case SWT.ARROW_UP: index = current - columns; break;
            case SWT.ARROW_DOWN: index = current + columns; break;
            case SWT.ARROW_LEFT: index = current - 1; break;
            case SWT.ARROW_RIGHT: index = current + 1; break;
            case SWT.HOME: index = 0; break;
            case SWT.END: index = items.size() - 1; break;
            default: return;
        }
        if (items.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(index, items.size() - 1));
        select(index, e.stateMask & SWT.SHIFT);
        showItem(index);
    }

    private void fire(int type, MouseEvent e) {
        MouseEvent event = new MouseEvent(e);
        event.type = type;
        fireEvent(event);
    }

    //endregion
}
