/*
 * A composite that wraps a SelectionList with one item per sort order, each showing a direction
 * icon. It keeps its own copy of the orders, so direction toggles live here and the caller's list
 * is not changed. A selection either moves the selection or, when the selected item is clicked
 * again, replaces that entry with a copy whose direction is flipped. Each selection then reloads
 * all icons and fires event type 537239 carrying the resulting SortOrder.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.SelectionList;

/**
 * A horizontal bar of sort options with a direction icon on the selected one.
 *
 * <p>Clicking the selected option toggles its direction; clicking another option selects it.
 * Either way listeners of event type 537239 receive the resulting {@code SortOrder} in
 * {@code event.data}.
 */
public class SortOrderBar extends Composite {

  private List<SortOrder> sortFields;
  /**
   * Indexes both sortFields and the SelectionList items, which are added in the same order, so it
   * must be within the list's range.
   */
  private int selectedIndex;
  private SelectionList toggleGroup;
  private int iconSize = Theme.fontSizeLarge;
  private int iconColor = Theme.colorHeader;

  public SortOrderBar(Composite parent, List<SortOrder> sortFields, int selectedIndex) {
    super(parent, SWT.NONE);
    this.sortFields = new ArrayList<>(sortFields);
    this.selectedIndex = selectedIndex;
    ControlStyler.applyStyle(this);
    build();
  }

  private void build() {
    toggleGroup = new SelectionList(this);

    for (SortOrder field : sortFields) {
      toggleGroup.addItem(sortFieldName(field.key));
    }

    toggleGroup.setBackground(this.getBackground());
    toggleGroup.setMargin(DpiScaler.toRoundedPixels(110, 1.0D));
    toggleGroup.setSelectedIndex(selectedIndex);
    toggleGroup.addListener(
        SWT.Selection,
        event -> {
          // The SelectionList reports the clicked item's index as an Integer in event.data.
          int clickedIndex = (Integer) event.data;
          if (selectedIndex != clickedIndex) {
            selectedIndex = clickedIndex;
          } else {
            SortOrder current = sortFields.get(selectedIndex);
            // The entry is replaced with a new SortOrder instead of changed in place.
            sortFields.set(selectedIndex, new SortOrder(current.key, !current.ascending));
          }
          refreshIcons();
          Event modifyEvent = new Event();
          modifyEvent.data = sortFields.get(selectedIndex);
          notifyListeners(537239, modifyEvent);
        });

    refreshIcons();

    GridLayout layout =
        GridLayoutBuilder.create()
            .setNumColumns(this.getChildren().length)
            .setMarginWidth(DpiScaler.toRoundedPixels(110, 3.0D))
            .setMarginHeight(DpiScaler.toRoundedPixels(110, 3.0D))
            .setHorizontalSpacing(DpiScaler.toRoundedPixels(110, 11.0D))
            .build();
    this.setLayout(layout);
  }

  /**
   * Reloads the icons for every item. The selected item shows an up or down arrow for its
   * direction, and the others show the empty icon. Example: with [NAME ascending, SIZE descending]
   * and index 1 selected, item 0 gets the empty icon and item 1 the down arrow. The active image
   * is the same icon scaled by 1.15.
   */
  private void refreshIcons() {
    int count = sortFields.size();
    for (int i = 0; i < count; i++) {
      SortOrder sort = sortFields.get(i);
      String resource = iconFor(i == selectedIndex, !sort.ascending);
      Image normal = DialogUtils.loadImage(resource, iconSize, Integer.valueOf(iconColor), null);
      Image active =
          DialogUtils.loadImage(resource, iconSize, Integer.valueOf(iconColor), Double.valueOf(1.15D));
      toggleGroup.setItemImages(i, normal, active);
    }
  }

  private String iconFor(boolean selected, boolean descending) {
    if (selected) {
      return descending ? "icons8_sorting_down.png" : "icons8_sorting_up.png";
    } else {
      return "icons8_sorting_empty.png";
    }
  }

  /**
   * Maps each key to its column caption; a key not listed here throws IllegalArgumentException.
   */
  private String sortFieldName(SortKey sort) {
    switch (sort) {
      case DATE_ADDED:
        return UiStrings.dateAddedColumn;
      case DATE_CREATED:
        return UiStrings.dateCreatedColumn;
      case NAME:
        return UiStrings.nameColumn;
      case SIZE:
        return UiStrings.sizeColumn;
      case DRIVE:
        return UiStrings.driveColumn;
      default:
        throw new IllegalArgumentException();
    }
  }
}
