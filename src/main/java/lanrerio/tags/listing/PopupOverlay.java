/*
 * Shows a composite painted as a bordered, optionally rounded panel inside a shell, just below an
 * anchor control, and hides it on outside mouse input. show creates the popup and lays out the
 * caller's content inside margins that clear the painted border. It positions the popup through a
 * Point stored as layout data and installs two display-wide mouse filters. hide disposes the
 * popup, lays out the shell again and removes those filters. It also nulls the popup field that
 * isShowing reads. The clickedInside flag links the two filters: the move filter acts only after a
 * mouse-down inside the popup.
 */
package lanrerio.tags.listing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.ui.Theme;
import lanrerio.util.Platform;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlFactory;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.SwtUtils;

/**
 * A popup panel with a rounded border, shown inside the shell just below a control.
 */
public class PopupOverlay {
  private Composite popup;
  private Listener mouseDownFilter;
  private Listener mouseMoveFilter;
  /**
   * Reset to false each time show runs, and set by the mouse-down filter when a press lands in the
   * popup or one of its descendants.
   */
  private boolean clickedInside;

  /**
   * The gap between the popup's edge and the painted rounded rectangle. The content margin is
   * inset + borderWidth + lineWidth; for example, values of 2, 1 and 1 give a 4 px margin on each
   * side.
   */
  private int inset = DpiScaler.toRoundedPixels(110, 2.0D);
  private int borderWidth = DpiScaler.toRoundedPixels(110, 1.0D);
  /**
   * Corners are rounded only on macOS; elsewhere the radius is 0 and the panel is square.
   */
  private int cornerRadius = Platform.isMac() ? DpiScaler.toRoundedPixels(110, 10.0D) : 0;
  private int lineWidth = DpiScaler.toRoundedPixels(110, 1.0D);

  private Color backgroundColor = Colors.gray(255);
  private Color borderColor = Colors.gray(200);
  /**
   * Replaced in show with the content's background, so the inner rectangle blends with the
   * content.
   */
  private Color fillColor = Colors.gray(240);

  /**
   * Show the popup overlay below the given control.
   *
   * @param relativeTo the control to anchor the popup relative to
   * @param contentFactory a factory to create the popup content inside the overlay
   * @param onOutsideClick notified when the pointer leaves the popup after a click inside it
   */
  public void show(
      Control relativeTo, ControlFactory contentFactory, Listener onOutsideClick) {
    Shell shell = relativeTo.getShell();
    // SWT lists children topmost first, so moving the popup above this child puts it over every
    // sibling.
    Control aboveControl = shell.getChildren()[0];
    Point controlSize = relativeTo.getSize();
    // Maps (-inset, height - inset + gapSmall) from anchor coordinates into shell coordinates. The
    // painted border then starts at the anchor's left edge and gapSmall below its bottom edge.
    Point location =
        shell.toControl(relativeTo.toDisplay(new Point(-inset, controlSize.y - inset + Theme.gapSmall)));
    // NO_BACKGROUND leaves all drawing to paint, which covers the whole area itself.
    popup = new Composite(shell, SWT.NO_BACKGROUND);
    ControlStyler.applyStyle(popup);
    popup.addListener(SWT.Paint, event -> paint(event.gc));

    Control content = contentFactory.create(popup);
    GridLayout gridLayout = new GridLayout();
    int margin = inset + borderWidth + lineWidth;
    gridLayout.marginLeft = margin;
    gridLayout.marginRight = margin;
    gridLayout.marginTop = margin;
    gridLayout.marginBottom = margin;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    popup.setLayout(gridLayout);

    var data = new GridData();
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessVerticalSpace = true;
    data.verticalAlignment = GridData.FILL;
    content.setLayoutData(data);
    fillColor = content.getBackground();

    popup.moveAbove(aboveControl);
    popup.setLayoutData(new Point(location.x, location.y));
    shell.layout();

    // a mouse down outside the popup (other than on the anchor control) hides it
    mouseDownFilter =
        event -> {
          boolean inside = isInside(event);
          if (inside) {
            clickedInside = true;
          }
          // A click on the anchor itself does not hide the popup here; that press is left to the
          // anchor's own handlers.
          if (event.widget != relativeTo && !inside) {
            hide();
          }
        };

    // after a click inside, moving the pointer out of the popup hides it and notifies
    mouseMoveFilter =
        event -> {
          // The popup must be hidden before the listener runs. The listener gets a new, empty
          // Event.
          if (clickedInside && !isWithinBounds(event)) {
            hide();
            onOutsideClick.handleEvent(new Event());
          }
        };

    // Display filters see events for every widget in the application, not only the shell, so hide
    // must remove them.
    shell.getDisplay().addFilter(SWT.MouseDown, mouseDownFilter);
    shell.getDisplay().addFilter(SWT.MouseMove, mouseMoveFilter);
    clickedInside = false;
  }

  private boolean isInside(Event event) {
    // Assumes the event's widget is a Control, because of the cast.
    return event.widget == popup || SwtUtils.isAncestor(popup, (Control) event.widget);
  }

  /**
   * Converts the pointer from the event widget's coordinates to display coordinates. It tests that
   * point against the popup's display rectangle widened by a 2 dp pad, so a pointer resting just
   * on the edge still counts as inside.
   */
  private boolean isWithinBounds(Event event) {
    Rectangle bounds =
        SwtUtils.toRectangle(
            popup.toDisplay(0, 0), popup.getSize());
    int pad = DpiScaler.toPixels(2.0D);
    bounds = SwtUtils.inflateRectangle(bounds, new Point(pad, pad));
    return bounds.contains(((Control) event.widget).toDisplay(event.x, event.y));
  }

  /**
   * Two passes: the whole area is filled with backgroundColor, then an inner rectangle inset on
   * every side is filled and outlined. Example: a 100×50 popup with inset 2 gets an inner
   * rectangle at (2,2) sized 96×46. Its radius is reduced by the inset so the two curves stay
   * concentric.
   */
  private void paint(GC gc) {
    gc.setAntialias(SWT.ON);
    Point size = popup.getSize();
    gc.setBackground(backgroundColor);
    SwtUtils.fillRoundRect(gc, 0, 0, size.x, size.y, cornerRadius);
    gc.setBackground(fillColor);
    gc.setLineWidth(borderWidth);
    gc.setForeground(borderColor);
    SwtUtils.fillAndDrawRoundRect(
        gc, inset, inset, size.x - inset * 2, size.y - inset * 2, cornerRadius - inset);
  }

  /**
   * Does nothing beyond clearing the field when no popup is shown or it is already disposed, so it
   * can be called repeatedly.
   */
  public void hide() {
    if (popup != null && !popup.isDisposed()) {
      Shell shell = popup.getShell();
      popup.dispose();
      shell.layout();
      shell.getDisplay().removeFilter(SWT.MouseDown, mouseDownFilter);
      shell.getDisplay().removeFilter(SWT.MouseMove, mouseMoveFilter);
    }
    popup = null;
  }

  public boolean isShowing() {
    return popup != null;
  }
}
