package lanrerio.tags.ui.listing.table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import lanrerio.tags.DateFormats;
import lanrerio.tags.Item;
import lanrerio.tags.ItemData;
import lanrerio.tags.ViewMode;
import lanrerio.tags.ViewOption;
import lanrerio.tags.scroll.ResizableColumns;
import lanrerio.tags.scroll.RowHandler;
import lanrerio.tags.scroll.ScrollPane;
import lanrerio.tags.scroll.StackedBarTag;
import lanrerio.tags.scroll.TagRow;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.EventHandler;

/**
 * The item list of the main window: a scroll pane showing the items as a table ({@link ResizableColumns})
 * or as a preview grid ({@link StackedBarTag}), following the current view option.
 */
public class TableView {

    private final ScrollPane scrollPane;
    private TagRow view;
    private RowHandler rowHandler;
    private List<ItemData> iconRules = new ArrayList<>();
    private String dateFormat = DateFormats.defaultPattern();
    private List<Item> rows = new ArrayList<>();
    private String hint;
    private final List<Integer> listenerTypes = new ArrayList<>();
    private final List<EventHandler> listeners = new ArrayList<>();

    public TableView(Composite parent) {
        scrollPane = new ScrollPane(parent, SWT.NONE);
        scrollPane.getCanvas().addListener(SWT.Paint, event -> paintHint(event.gc));
    }

    public ScrollPane getContainer() {
        return scrollPane;
    }

    /** The current view; null until the first view option is set. */
    public TagRow getView() {
        return view;
    }

    public void setRowHandler(RowHandler rowHandler) {
        this.rowHandler = rowHandler;
    }

    /** The item icon rules (item_icons.json). */
    public void setIconRules(List<ItemData> iconRules) {
        this.iconRules = iconRules;
    }

    /** The date format of the item rows. */
    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** Adds a handler for events of the views (237 menu, 238 activate, key down, 637233 column widths). */
    public void addTableListener(int type, EventHandler listener) {
        listenerTypes.add(type);
        listeners.add(listener);
        if (view != null) {
            view.addHandler(type, listener);
        }
    }

    /** Shows the items in the view the option names (table or preview), keeping the selection. */
    public void setViewOption(ViewOption option) {
        List<Integer> selection = new ArrayList<>();
        boolean focused = false;
        if (view != null) {
            selection = view.getSelectedRows();
            focused = view.isFocusRequested();
            view.dispose();
        }
        view = option.mode == ViewMode.TABLE
                ? new ResizableColumns(scrollPane.getContent(), "table")
                : new StackedBarTag(scrollPane.getContent(), "preview");
        view.setRowHandler(rowHandler);
        view.setIconRules(iconRules);
        view.setDateFormat(dateFormat);
        for (int i = 0; i < listeners.size(); i++) {
            view.addHandler(listenerTypes.get(i), listeners.get(i));
        }
        view.setItems(rows);
        view.update(option);
        view.setSelectedRows(selection);
        if (focused) {
            view.requestFocus();
        }
        scrollPane.setDataSource(view);
    }

    /** Applies a changed size, column or field setting to the current view. */
    public void updateViewOption(ViewOption option) {
        view.update(option);
        scrollPane.refresh();
    }

    /**
     * Shows the items; sticky keeps the selected items selected and the scroll position
     * (the same items in another order), else the list starts at the top with no selection.
     */
    public void setRows(List<Item> items, boolean sticky) {
        rows = items;
        if (view == null) {
            return;
        }
        Set<Integer> selectedIds = new HashSet<>();
        for (int row : view.getSelectedRows()) {
            selectedIds.add(view.getItems().get(row).driveId);
        }
        int position = scrollPane.getScrollPosition();
        view.setItems(items);
        if (sticky) {
            List<Integer> selection = new ArrayList<>();
            for (int row = 0; row < items.size(); row++) {
                if (selectedIds.contains(items.get(row).driveId)) {
                    selection.add(row);
                }
            }
            view.setSelectedRows(selection);
            scrollPane.refresh();
            scrollPane.scrollTo(position);
        } else {
            scrollPane.setDataSource(view);
        }
    }

    /** Draws the rows anew, e.g. after a drive came or went. */
    public void refresh() {
        setRows(rows, true);
    }

    public void showRow(int index) {
        view.showItem(index);
    }

    /** A hint drawn over the list, e.g. for an empty database; null for none. */
    public void setHint(String hint) {
        this.hint = hint;
        scrollPane.getCanvas().redraw();
    }

    private void paintHint(GC gc) {
        if (hint != null) {
            gc.setForeground(Theme.colorInverse);
            gc.setBackground(Theme.colorAccent);
            gc.drawText(hint, Theme.fontSizeSmall, Theme.fontSizeSmall, false);
        }
    }
}
