/*
 * Sizes the scroll pane's data source and paints the viewport background. onUpdate gives the
 * source the viewport width and its preferred height, or at least the viewport height when
 * fitWidth is set. The background is filled only when no data source is set or fitWidth is off,
 * because in the other case the source covers the whole viewport.
 */
package lanrerio.tags.scroll;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import lanrerio.widgets.CompositeComponent;

class ScrollContent extends CompositeComponent {

    final ScrollPane owner;
    ScrollContent(ScrollPane owner, Control control) {
        super(control);
        this.owner = owner;
    }

    @Override
    public void paintContent(GC gc) {
        if (!owner.fitWidth || owner.dataSource == null) {
            Point size = getSize();
            gc.setBackground(owner.getBackground());
            gc.fillRectangle(0, 0, size.x, size.y);
        }
    }

    @Override
    protected void onUpdate() {
        if (owner.dataSource == null) {
            return;
        }
        Point size = getSize();
        // A height of -1 asks for the preferred height at the given width.
        Point sourceSize = owner.dataSource.getPreferredSize(size.x, -1);
        int sourceHeight = sourceSize.y;
        if (owner.fitWidth) {
            sourceHeight = Math.max(size.y, sourceSize.y);
        }
        owner.dataSource.setSize(new Point(size.x, sourceHeight));
    }
}
