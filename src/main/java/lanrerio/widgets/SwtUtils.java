/*
 * Static helpers for SWT geometry and drawing. They cover point and rectangle conversions, fitting
 * and centring sizes, borders drawn inside their bounds, and per-OS shortcut modifiers. They also
 * test control ancestry, avoid duplicate listeners, build version text and keep a single saved
 * clipping region. Apart from that clipping slot, the methods keep no state.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import lanrerio.util.Platform;
import lanrerio.util.Utils;

public class SwtUtils {

    public static Point copyPoint(Point p) {
        // Returns a new Point, so the caller can change it without touching the original; null
        // passes through.
        return p != null ? new Point(p.x, p.y) : null;
    }

    public static Point swapPointAxes(Point p) {
        return new Point(p.y, p.x);
    }

    public static String pointToString(Point p) {
        return p != null ? "{x: " + p.x + ", y: " + p.y + "}" : "null";
    }

    public static Rectangle toRectangle(Point origin, Point size) {
        return new Rectangle(origin.x, origin.y, size.x, size.y);
    }

    public static Point getRectangleOrigin(Rectangle r) {
        return new Point(r.x, r.y);
    }

    public static Point getRectangleSize(Rectangle r) {
        return new Point(r.width, r.height);
    }

    public static Rectangle inflateRectangle(Rectangle rc, Point ds) {
        // Grows by ds on every side: (10, 10, 100, 50) with ds (2, 3) becomes (8, 7, 104, 56). A
        // negative ds shrinks the rectangle.
        return new Rectangle(rc.x - ds.x, rc.y - ds.y, rc.width + 2 * ds.x, rc.height + 2 * ds.y);
    }

    public static Point getCenteredLocation(Shell shell, Shell dialog) {
        var rc = shell.getBounds();
        var size = dialog.getSize();
        // Example: parent bounds (100, 100, 800, 600) and a 400 by 200 dialog give (300, 300).
        return new Point(rc.x + (rc.width - size.x)/2, rc.y + (rc.height - size.y)/2);
    }

    public static Point fitSize(Point size, Point maxSize, Float maxScale) {
        // Taking the smaller axis ratio keeps the aspect ratio, so 200 by 100 fitted into 100 by
        // 100 scales by 0.5 to 100 by 50. A non-null maxScale caps enlargement, so 50 by 50 into
        // 100 by 100 with maxScale 1 stays 50 by 50.
        var scale = Math.min((float)maxSize.x / (float)size.x, (float)maxSize.y / (float)size.y);
        if (maxScale != null)
            scale = Math.min(scale, maxScale);
        return new Point(Math.round(scale * size.x), Math.round(scale * size.y));
    }

    public static void drawBorder(GC gc, int x, int y, int width, int height) {
        var lw = gc.getLineWidth();
        // Insetting by half the line width keeps the stroke, which is centred on the outline,
        // inside the given box. A line width of zero draws nothing.
        if (lw > 0)
            gc.drawRectangle(x + lw/2, y + lw/2, width - lw, height - lw);
    }

    public static void drawRoundBorder(GC gc, int x, int y, int width, int height, int radius) {
        // A radius of zero or less falls back to the square-cornered border.
        if (radius > 0) {
            var lw = gc.getLineWidth();
            if (lw > 0)
                gc.drawRoundRectangle(x + lw / 2, y + lw / 2, width - lw, height - lw, radius, radius);
        } else
            drawBorder(gc, x, y, width, height);
    }

    public static void fillRoundRect(GC gc, int x, int y, int width, int height, int radius) {
        if (radius > 0)
            gc.fillRoundRectangle(x, y, width, height, radius, radius);
        else
            gc.fillRectangle(x, y, width, height);
    }

    public static void fillAndDrawRoundRect(GC gc, int x, int y, int width, int height, int radius) {
        var lw = gc.getLineWidth();
        // The fill is inset the same way as the border, so the two cover the same box as one
        // outlined shape.
        fillRoundRect(gc, x + lw / 2, y + lw / 2, width - lw, height - lw, radius);
        drawRoundBorder(gc, x, y, width, height, radius);
    }

    public static boolean rangesOverlap(int pos1, int size1, int pos2, int size2) {
        // Ranges are half-open, so touching ranges do not overlap: 0 size 10 and 10 size 5 give
        // false, while 0 size 10 and 9 size 5 give true.
        return pos1 < pos2 + size2 && pos1 + size1 > pos2;
    }

    // primary shortcut modifier key of the platform
    public static int getPrimaryModifier() {
        // Command on Mac and Ctrl elsewhere; an OS outside the three listed throws.
        switch (Platform.getOs()){
            case WINDOWS: return SWT.CTRL;
            case MAC:     return SWT.COMMAND;
            case LINUX:   return SWT.CTRL;
            default: throw new IllegalArgumentException();
        }
    }

    // secondary shortcut modifier key of the platform
    public static int getSecondaryModifier() {
        // Shift on all three systems, with the same unsupported-OS exception as the primary
        // modifier.
        switch (Platform.getOs()){
            case WINDOWS: return SWT.SHIFT;
            case MAC:     return SWT.SHIFT;
            case LINUX:   return SWT.SHIFT;
            default: throw new IllegalArgumentException();
        }
    }

    public static boolean isAncestor(Control aAncestor, Control aDescendant) {
        // Walks up from the control's parent until it meets the ancestor or the shell. A control
        // is not its own ancestor, and the shell counts as an ancestor of everything in it because
        // the ancestor test comes first.
        var shell = aDescendant.getShell();
        while (true) {
            var prt = aDescendant.getParent();
            if (prt == aAncestor)
                return true;
            if (prt == shell)
                return false;
            aDescendant = prt;
        }
    }

    public static void addListenerOnce(Widget widget, int eventType, Listener listener) {
        // Adds the listener only if Utils.containsItem does not find it among those already
        // registered for this event type.
        if (!Utils.containsItem(widget.getListeners(eventType), listener))
            widget.addListener(eventType, listener);
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    public static String getSwtVersionInfo() {
        var version = SWT.getVersion();
        // Known build numbers map to release labels and others to ?.??, and the raw number is
        // always appended, so 4944 gives "4.20, 4944".
        var build = switch (version) {
            case 4930 -> "4.14"; // 0x1342
            case 4944 -> "4.20"; // 0x1350
            default -> "?.??";
        };
        return build + ", " + version;
    }

    /**
     * One slot shared by every GC, so a save and a restore must pair up without nesting; a second
     * save overwrites the first.
     */
    private static Rectangle savedClipping = null;

    public static void saveClipping(GC gc) {
        savedClipping = gc.getClipping();
    }

    public static void restoreClipping(GC gc) {
        gc.setClipping(savedClipping);
    }

}
