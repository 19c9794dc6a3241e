/*
 * Builds SWT GridLayout objects from the given column count, margins and spacing; any field not
 * passed keeps GridLayout's default.
 */
package lanrerio.widgets;

import org.eclipse.swt.layout.GridLayout;

public class GridLayouts {

  /**
   * Sets only vertical spacing; horizontal spacing stays at its default, which matters little with
   * one column.
   */
  public static GridLayout newSingleColumnLayout(int marginWidth, int marginHeight, int verticalSpacing) {
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    layout.marginWidth = marginWidth;
    layout.marginHeight = marginHeight;
    layout.verticalSpacing = verticalSpacing;
    return layout;
  }

  /**
   * Vertical spacing is left at GridLayout's default.
   */
  public static GridLayout newGridLayout(int numColumns, int marginWidth, int marginHeight, int horizontalSpacing) {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;
    layout.marginWidth = marginWidth;
    layout.marginHeight = marginHeight;
    layout.horizontalSpacing = horizontalSpacing;
    return layout;
  }

  /**
   * Sets all five values, including both spacings.
   */
  public static GridLayout newFullGridLayout(int numColumns, int marginWidth, int marginHeight,
                                             int horizontalSpacing, int verticalSpacing) {
    GridLayout layout = new GridLayout();
    layout.numColumns = numColumns;
    layout.marginWidth = marginWidth;
    layout.marginHeight = marginHeight;
    layout.horizontalSpacing = horizontalSpacing;
    layout.verticalSpacing = verticalSpacing;
    return layout;
  }
}
