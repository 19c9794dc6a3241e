/*
 * Lays out a composite with a content control and an optional overlay. The last child fills the
 * client area. The first child, when there are at least two, is placed at the Point held in its
 * layout data and given its preferred size. Because SWT lists children topmost first, the overlay
 * is drawn above the content. The composite's preferred size is the content's alone.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class TwoPaneLayout extends Layout {

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // At least one child is required here, since the content is used without a null check.
        var content = getLastChild(composite);
        return content.computeSize(wHint, hHint, flushCache);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        var area = composite.getClientArea();
        var content = getLastChild(composite);
        if (content != null)
            content.setBounds(area);
        var overlay = getFirstChild(composite);
        if (overlay != null) {
            // The offset is relative to the composite and is not shifted by the client area
            // origin.
            var offset = (Point)overlay.getLayoutData(); // Point(x, y)
            var size = overlay.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            overlay.setBounds(offset.x, offset.y, size.x, size.y);
        }
    }

    private Control getLastChild(Composite composite) {
        var arr = composite.getChildren();
        return arr.length > 0 ? arr[arr.length - 1] : null;
    }

    private Control getFirstChild(Composite composite) {
        var arr = composite.getChildren();
        return arr.length > 1 ? arr[0] : null;
    }

}
