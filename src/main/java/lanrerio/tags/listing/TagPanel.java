/*
 * Builds a toolbar row with menu, home, view, sort and tags buttons and a search field. Small
 * fixed spacers separate the buttons, and one stretching spacer pushes the search field to the
 * right end. create must run first, since the setters and setControlsEnabled use the control
 * fields it fills. Every button icon is loaded in three forms: normal, a larger active version,
 * and a disabled one tinted with the button's border color. The controls are public fields so the
 * owner can attach listeners.
 */
package lanrerio.tags.listing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.ViewMode;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.ClearableText;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.ToggleButton;

public class TagPanel {
  public ToggleButton menuButton;
  public ToggleButton homeButton;
  public ToggleButton viewButton;
  public ToggleButton sortButton;
  public ToggleButton tagsButton;
  private Label searchIconLabel;
  /**
   * Loaded on first use by searchIcon and kept for reuse, one per enabled state.
   */
  private Image searchImageLight = null;
  private Image searchImageDark = null;
  public ClearableText searchField;

  private int iconSize = Theme.fontSizeLarge;
  private int tagIconColor = Theme.colorHeader;
  private int homeIconColor = Theme.colorSidebar;

  public Composite create(Composite composite) {
    Composite bar = new Composite(composite, SWT.NONE);
    ControlStyler.applyStyle(bar);

    menuButton = new ToggleButton(bar, SWT.PUSH);
    // Runs right after the menu button is built, because applyIcon reads the button's border
    // color.
    setMenuActive(false);
    menuButton.setToolTipText(UiStrings.menuLabel);

    var space = new Label(bar, SWT.NONE);
    space.setLayoutData(spacerData());

    homeButton = new ToggleButton(bar, SWT.PUSH);
    applyIcon(homeButton, "icons8_home.png", Integer.valueOf(homeIconColor), Double.valueOf(1.1D));
    homeButton.setToolTipText(UiStrings.clearAction);

    space = new Label(bar, SWT.NONE);
    space.setLayoutData(spacerData());

    viewButton = new ToggleButton(bar, SWT.PUSH);
    // Has no icon until setViewMode is called.
    viewButton.setToolTipText(UiStrings.itemsViewLabel);

    createSortButton(bar);

    space = new Label(bar, SWT.NONE);
    space.setLayoutData(spacerData());

    tagsButton = new ToggleButton(bar, SWT.TOGGLE);
    applyIcon(
        tagsButton,
        "icons8_tags_visible4.png",
        Integer.valueOf(tagIconColor),
        Double.valueOf(1.15D));
    tagsButton.setToolTipText(UiStrings.showTagsModeLabel);

    space = new Label(bar, SWT.NONE);
    // This spacer takes all spare width, so the search bar sits at the right end.
    space.setLayoutData(GridDataBuilder.create().setGrabExcessHorizontalSpace(true).build());
    Composite searchBar = createSearchBar(bar);
    var searchData =
        GridDataBuilder.create().setWidthHint(DpiScaler.toPixels(70.0D)).build();
    searchBar.setLayoutData(searchData);

    // One column per child places every control in a single row, so every child must be added
    // before this count is taken.
    GridLayout layout =
        GridLayoutBuilder.create()
            .setNumColumns(bar.getChildren().length)
            .setMarginWidth(Theme.unitSmall / 2)
            .setMarginHeight(Theme.unitSmall / 2)
            .setHorizontalSpacing(Theme.unitMedium)
            .build();
    bar.setLayout(layout);
    return bar;
  }

  private GridData spacerData() {
    return GridDataBuilder.create().setWidthHint(DpiScaler.toPixels(5.0D)).build();
  }

  /**
   * The menu icon is loaded with a null color, so no tint color is passed for it.
   */
  public void setMenuActive(boolean active) {
    String icon = active ? "icons8_menu4_dot.png" : "icons8_menu4.png";
    applyIcon(menuButton, icon, null, Double.valueOf(1.15D));
  }

  /**
   * Any mode other than TABLE or PREVIEW leaves the current icon unchanged.
   */
  public void setViewMode(ViewMode viewMode) {
    if (viewMode == ViewMode.TABLE) {
      applyIcon(
          viewButton, "icons8_table.png", Integer.valueOf(tagIconColor), Double.valueOf(1.15D));
    } else if (viewMode == ViewMode.PREVIEW) {
      applyIcon(
          viewButton,
          "icons8_small_preview.png",
          Integer.valueOf(tagIconColor),
          Double.valueOf(1.15D));
    }
  }

  /**
   * normal and active use the given color, with active scaled by the given factor. The disabled
   * image is tinted with this button's border color.
   */
  private void applyIcon(ToggleButton button, String icon, Integer color, Double scale) {
    Image normal = DialogUtils.loadImage(icon, iconSize, color, null);
    Image active = DialogUtils.loadImage(icon, iconSize, color, scale);
    Image disabled =
        DialogUtils.loadImage(icon, iconSize, Integer.valueOf(computeIconColor(button)), null);
    button.setImages(normal, active, disabled);
  }

  private int computeIconColor(ToggleButton button) {
    return Colors.toInt(button.getBorderColor());
  }

  /**
   * The width hint is set to the widest of all five labels, so the button keeps one width whenever
   * setSortOrder changes its text. The first icon shows the descending arrow.
   */
  private void createSortButton(Composite composite) {
    sortButton = new ToggleButton(composite, SWT.PUSH);
    sortButton.setToolTipText(UiStrings.itemsSortLabel);
    setSortIcon(sortButton, true);

    String[] labels = {
      sortLabel(SortKey.DATE_ADDED),
      sortLabel(SortKey.DATE_CREATED),
      sortLabel(SortKey.NAME),
      sortLabel(SortKey.SIZE),
      sortLabel(SortKey.DRIVE)
    };

    Point maxSize = maxSize(sortButton, labels);
    GridData data = new GridData();
    data.widthHint = maxSize.x;
    sortButton.setLayoutData(data);
  }

  private void setSortIcon(ToggleButton button, boolean descending) {
    String icon = descending ? "icons8_sorting_down.png" : "icons8_sorting_up.png";
    applyIcon(button, icon, Integer.valueOf(tagIconColor), Double.valueOf(1.15D));
  }

  private String sortLabel(SortKey key) {
    switch (key) {
      case DATE_ADDED:
        return UiStrings.addedColumn;
      case DATE_CREATED:
        return UiStrings.createdColumn;
      case NAME:
        return UiStrings.nameSortOption;
      case SIZE:
        return UiStrings.sizeSortOption;
      case DRIVE:
        return UiStrings.driveSortOption;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Measures the button's preferred size with each label and keeps the largest width and height
   * separately. It leaves the button showing the last label measured.
   */
  private Point maxSize(ToggleButton button, String[] labels) {
    Point max = new Point(0, 0);
    for (String value : labels) {
      button.setText(value);
      Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
      max.x = Math.max(max.x, size.x);
      max.y = Math.max(max.y, size.y);
    }
    return max;
  }

  /**
   * The icon shows the down arrow when the order is not ascending, and the text becomes the key's
   * short label.
   */
  public void setSortOrder(SortOrder sortOrder) {
    setSortIcon(sortButton, !sortOrder.ascending);
    sortButton.setText(sortLabel(sortOrder.key));
  }

  private Composite createSearchBar(Composite composite) {
    Composite bar = new Composite(composite, SWT.NONE);
    ControlStyler.applyStyle(bar);
    searchIconLabel = new Label(bar, SWT.NONE);
    searchIconLabel.setImage(searchIcon(true));
    searchField = new ClearableText(bar);
    searchField.setToolTipText(UiStrings.itemsFilterLabel);
    bar.setLayout(GridLayouts.newGridLayout(2, 0, Theme.unitSmall / 2, Theme.unitMedium));
    var data = new GridData();
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    searchField.setLayoutData(data);
    return bar;
  }

  /**
   * The enabled image uses the header color and the disabled one the home button's border color.
   * Each is loaded once at 16 dp and then reused.
   */
  private Image searchIcon(boolean active) {
    if (active) {
      if (searchImageLight == null) {
        searchImageLight =
            DialogUtils.loadImage(
                "icons8_search.png",
                DpiScaler.toRoundedPixels(117, 16.0D),
                Integer.valueOf(Theme.colorHeader),
                null);
      }
      return searchImageLight;
    } else {
      if (searchImageDark == null) {
        searchImageDark =
            DialogUtils.loadImage(
                "icons8_search.png",
                DpiScaler.toRoundedPixels(117, 16.0D),
                Integer.valueOf(computeIconColor(homeButton)),
                null);
      }
      return searchImageDark;
    }
  }

  /**
   * The menu button is not affected here, and the search icon switches to its disabled version.
   */
  public void setControlsEnabled(boolean enabled) {
    homeButton.setEnabled(enabled);
    viewButton.setEnabled(enabled);
    sortButton.setEnabled(enabled);
    tagsButton.setEnabled(enabled);
    searchIconLabel.setImage(searchIcon(enabled));
    searchField.setEnabled(enabled);
  }
}
