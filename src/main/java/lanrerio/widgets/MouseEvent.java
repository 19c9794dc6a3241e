/*
 * An SWT Event that also carries a drag flag and is passed down the component tree. The copy
 * constructors give each target its own instance, so makeRelativeTo can shift coordinates without
 * affecting the caller's event.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

public class MouseEvent extends Event {

  public boolean drag = false;

  public MouseEvent() {

  }

  /**
   * Copies the shared Event fields and then drag, which the Event constructor leaves false.
   */
  public MouseEvent(MouseEvent other) {
    this((Event) other);
    this.drag = other.drag;
  }

  /**
   * Only the listed fields are copied; others, such as widget or time, keep their defaults, and
   * drag starts false.
   */
  public MouseEvent(Event event) {
    this.type = event.type;
    this.stateMask = event.stateMask;
    this.x = event.x;
    this.y = event.y;
    this.button = event.button;
    this.character = event.character;
    this.data = event.data;
    this.keyCode = event.keyCode;
    this.index = event.index;
  }

  public Point getPosition() {
    return new Point(x, y);
  }

  public void setPosition(Point p) {
    this.x = p.x;
    this.y = p.y;
  }

  /**
   * Offset (10,20) turns position (15,25) into (5,5).
   */
  public void makeRelativeTo(Point offset) {
    x -= offset.x;
    y -= offset.y;
  }

  @Override
  public String toString() {
    return typeName(type) + ", drag = " + drag;
  }

  /**
   * Only the listed mouse and menu types have names; any other type, key events included, throws.
   */
  private String typeName(int type) {
    switch (type) {
      case SWT.MenuDetect:
        return "MenuDetect";
      case SWT.MouseUp:
        return "MouseUp";
      case SWT.MouseDown:
        return "MouseDown";
      case SWT.MouseMove:
        return "MouseMove";
      case SWT.MouseEnter:
        return "MouseEnter";
      case SWT.MouseExit:
        return "MouseExit";
      case SWT.MouseDoubleClick:
        return "MouseDoubleClick";
        default:
          throw new IllegalArgumentException("type = " + type);
    }
  }

}
