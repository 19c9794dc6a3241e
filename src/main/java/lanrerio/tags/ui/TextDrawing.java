/*
 * Draws text with a transparent background, shifted by a baseline offset that depends on the
 * operating system. The offset is computed once from the first GC's font metrics and then reused
 * for every later call, whatever font that call uses.
 */
package lanrerio.tags.ui;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;

import lanrerio.util.Platform;

public class TextDrawing {
    private static Integer cachedBaseline = null;

    /*
    Draw transparent text at y = top, shifted by a platform specific offset
     */
    public static void drawText(GC gc, String string, int x, int top) {
        gc.drawString(string, x, top + cachedBaselineOffset(gc), true);
    }

    private static int cachedBaselineOffset(GC gc) {
        if (cachedBaseline == null) {
            cachedBaseline = computeBaselineOffset(gc);
        }

        return cachedBaseline;
    }

    private static int computeBaselineOffset(GC gc) {
        switch (Platform.getOs()) {
            case WINDOWS:
                FontMetrics metrics = gc.getFontMetrics();
                float leadingFactor = 0.5f;
                // Example: leading 2 and descent 4 give -round(0.5 * -2) = 1, which moves the text
                // one pixel down.
                return -Math.round(leadingFactor * (metrics.getLeading() - metrics.getDescent()));
            case MAC:
                float descentFactor = 0.25f;
                // Example: descent 4 gives -round(1.0) = -1, which moves the text one pixel up.
                return -Math.round(descentFactor * gc.getFontMetrics().getDescent());
            case LINUX:
                return 0;
            default:
                // Any operating system other than Windows, Mac and Linux is rejected.
                throw new IllegalArgumentException();
        }
    }
}
