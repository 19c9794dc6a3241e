/*
 * Lays tag items out left to right in rows that wrap at the available width, with DPI-scaled
 * margins around them, gaps between items and spacing between rows, and passes hit tests down to
 * the item under a point. The same class serves as the tree's top level (root true) and as each
 * item's child area, where the parent component is the owning item. getPreferredSize both measures
 * and places the children, so hit tests reflect the most recent layout.
 */
package lanrerio.tags.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.UiComponent;

class TagContainer extends CompositeComponent {

	private boolean root;

	private List<TagItem2> children = new ArrayList<>();

	private int margin;
	private int gap;
	private int lineSpacing;

	public TagContainer(CompositeComponent parent, boolean root) {
		super(parent);
		initialize(root);
	}

	public TagContainer(Control rootControl, boolean root) {
		super(rootControl);
		initialize(root);
	}

	private void initialize(boolean root) {
		this.root = root;

		margin = DpiScaler.toRoundedPixels(117, 12.0);
		gap = DpiScaler.toRoundedPixels(117, 16.0);
		lineSpacing = DpiScaler.toRoundedPixels(117, 14.0);

		addHandler(SWT.MouseDown, event -> requestFocus());
	}

	public TagItem2 getParentItem() {
		// The cast holds because only TagItem2 creates non-root containers, each time with itself
		// as parent.
		return root ? null : (TagItem2) getParent();
	}

	public void addChild(TagItem2 item) {
		children.add(item);
	}

	public List<TagItem2> getItems() {
		return children;
	}

	public void clearChildren() {
		// Disposes the child components before dropping them from the item list.
		getChildren().forEach(UiComponent::dispose);
		children.clear();
	}

	@Override
	public Point getPreferredSize(int w, int h) {
		return layoutChildren(w, true);

	}

	/**
	 * Each item gets the inner width as its hint. An item moves to a new row when it would cross
	 * the right margin, unless it already starts a row, so an oversized item sits alone on a row.
	 * Example: width 200, margin 12, gap 16, items 100 wide: the first sits at x=12 and ends at
	 * 112, the second would end at 228 > 188, so it moves to x=12 on the next row.
	 */
	private Point layoutChildren(int containerWidth, boolean updateOffset) {
		int x = margin;
		int y = margin;
		int width = 0;
		int height = 0;
		int len = children.size();
		for (int i = 0; i < len; i++) {
			TagItem2 item = children.get(i);
			Point pt = item.getPreferredSize(containerWidth - 2 * margin, SWT.DEFAULT);

			if (x + pt.x > containerWidth - margin && x != margin) {
				x = margin;
				// The new row starts below the tallest item placed so far.
				y = height + lineSpacing;
			}

			if (updateOffset) {
				setChildOffset(item, new Point(x, y));
				item.setSize(pt);
			}

			width = Math.max(width, x + pt.x);
			height = Math.max(height, y + pt.y);

			x = x + pt.x + gap;
		}

		// Margins on the left and top are already in x and y; only the right and bottom margins
		// are added here.
		return new Point(width + margin, height + margin);
	}

	public TagItem2 findItemAt(Point ptContainer) {
		TagItem2 itChild = (TagItem2) childAt(ptContainer);
		if (itChild == null) {
			return null;
		}

		Point ptChild1 = getChildOffset(itChild);
		// Converts the point to the child's coordinates before descending.
		Point ptChild2 = new Point(ptContainer.x - ptChild1.x, ptContainer.y - ptChild1.y);
		return itChild.hitTest(ptChild2);
	}

	public TagContainer findContainerAt(Point ptContainer) {
		TagItem2 itChild = (TagItem2) childAt(ptContainer);
		if (itChild == null) {
			// A point on empty space belongs to this container itself.
			return this;
		}

		Point ptChild1 = getChildOffset(itChild);
		Point ptChild2 = new Point(ptContainer.x - ptChild1.x, ptContainer.y - ptChild1.y);
		// Can be null when the point is on the item's label or arrow rather than in its child
		// area.
		return itChild.findContainerAt(ptChild2);
	}
}
