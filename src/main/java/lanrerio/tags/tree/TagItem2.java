/*
 * A tree node built from a toggle arrow, a label and a nested TagContainer holding its child tags.
 * Layout depends on state: with no children only the label shows. With children, the arrow sits
 * left of the label, and when it is checked the child container appears below, indented and framed
 * by a rounded panel painted behind it. Label selections are re-fired unchanged and arrow
 * selections under a separate type, for TagTree to stamp with the id. hitTest and findContainerAt
 * descend through nested containers to the deepest item or container at a point.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.SwtUtils;
import lanrerio.widgets.UiComponent;

class TagItem2 extends CompositeComponent {
	private int tagId;
	private ArrowIcon toggle;
	private TagLabel label;
	private TagContainer childContainer;

	private int labelGap;
	private int padding;
	private int offsetY;
	private int cornerRadius;
	private int selectionPadding;

	private Color borderColor;
	private Color backgroundColor;

	public TagItem2(TagContainer container, int tagId, String name) {
		super(container);

		this.tagId = tagId;

		toggle = new ArrowIcon(this);
		toggle.setChecked(false);
		// selecting the toggle arrow is re-fired as event type 234
		toggle.addHandler(SWT.Selection, event -> {
			MouseEvent mouseEvent = new MouseEvent(event);
			mouseEvent.type = 234;
			fireEvent(mouseEvent);
		});

		label = new TagLabel(this);
		label.setText(name);
		label.addHandler(SWT.Selection, event -> fireEvent(event));

		childContainer = new TagContainer(this, false);

		labelGap = DpiScaler.toRoundedPixels(117, 2.0);
		padding = DpiScaler.toRoundedPixels(117, 2.0);
		// In layoutExpanded, offsetY cancels the padding, so the child container starts at the
		// label's bottom. Its frame, drawn one padding outside it, then overlaps the label by that
		// amount.
		offsetY = -padding;
		cornerRadius = Theme.marginSmall;
		selectionPadding = DpiScaler.toRoundedPixels(117, 3.0);

		borderColor = Colors.shade(Theme.colorPanel, Theme.borderShade);
		backgroundColor = Theme.colorAccentBase;
	}

	public int getTagId() {
		return tagId;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public void setToggled(boolean toggled) {
		toggle.setChecked(toggled);
	}

	public boolean isToggled() {
		// A childless item hides its arrow during layout, so it reports not expanded even when
		// checked.
		return toggle.isVisible() && toggle.isChecked();
	}

	public void setLabelFont(Font font) {
		label.setFont(font);
	}

	public void setColors(Color borderColor, Color bgColor) {
		label.setFillColor(bgColor);
	}

	public void setHighlighted(boolean highlighted) {
		// Highlighting maps to the label's checked state, while marking below maps to the label's
		// highlighted state.
		label.setChecked(highlighted);
	}

	public boolean isHighlighted() {
		return label.isChecked();
	}

	public void setMarked(boolean marked) {
		label.setHighlighted(marked);
	}

	public void setExcluded(boolean excluded) {
		label.setNegated(excluded);
	}

	public TagContainer getChildContainer() {
		return childContainer;
	}

	@Override
	public Point getPreferredSize(int w, int h) {
		// Layout also sets the visibility of the arrow and child container, so visibility follows
		// the last preferred-size call.
		if (childContainer.getItems().isEmpty()) {
			return layoutCollapsed();
		} else {
			boolean toggled = toggle.isChecked();
			return layoutExpanded(toggled, w);
		}
	}

	private Point layoutCollapsed() {
		toggle.setVisible(false);
		childContainer.setVisible(false);

		Point ptCell = label.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);
		setChildOffset(label, new Point(0, 0));
		label.setSize(ptCell);

		return ptCell;
	}

	private Point layoutExpanded(boolean toggled, int w) {
		toggle.setVisible(true);
		childContainer.setVisible(toggled);

		Point ptToggle = toggle.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);
		Point ptLabel = label.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);

		// Centres the arrow vertically on the label. Example: a label 20 high and an arrow 12 high
		// give a y offset of 4.
		Point offToggle = new Point(0, (ptLabel.y - ptToggle.y) / 2);
		Point offLabel = new Point(ptToggle.x + labelGap, 0);

		setChildOffset(toggle, offToggle);
		toggle.setSize(ptToggle);

		setChildOffset(label, offLabel);
		label.setSize(ptLabel);

		if (!toggled) {
			return new Point(offLabel.x + ptLabel.x, ptLabel.y);
		}

		// Indents the child area one padding right of the label's left edge.
		Point offChild = new Point(offLabel.x + padding, ptLabel.y + offsetY + padding);
		Point ptChild1 = childContainer.getPreferredSize(w - offChild.x - padding, SWT.DEFAULT);
		// Keeps the child area at least the label width minus both paddings, so the frame, which
		// adds a padding on each side, is never narrower than the label.
		Point ptChild2 = new Point(Math.max(ptChild1.x, ptLabel.x - 2 * padding), ptChild1.y);

		setChildOffset(childContainer, offChild);
		childContainer.setSize(ptChild2);

		// The extra padding right and below leaves room for the frame's outer edge.
		return new Point(offChild.x + ptChild2.x + padding, offChild.y + ptChild2.y + padding);
	}

	@Override
	protected void paintContent(GC gc) {
		// Only an expanded item with children paints a frame.
		if (!toggle.isVisible() || !toggle.isChecked()) {
			return;
		}

		// Paint selection border
		paintSelection(gc);
	}

	private void paintSelection(GC gc) {
		Point ptChild = getChildOffset(childContainer);
		Point ptParentCell = childContainer.getSize();
		gc.setBackground(backgroundColor);

		gc.setLineWidth(padding);
		gc.setForeground(borderColor);
		// The rounded frame lies one padding outside the child container, and its outline is one
		// padding wide.
		SwtUtils.fillAndDrawRoundRect(gc, ptChild.x - padding, ptChild.y - padding, ptParentCell.x + 2 * padding,
				ptParentCell.y + 2 * padding, cornerRadius);

		Point off = getChildOffset(label);
		Point pt = label.getSize();
		// Fills the label's area, grown by selectionPadding to the right and below, with the
		// frame's background.
		gc.fillRectangle(off.x, off.y, pt.x + selectionPadding, pt.y + selectionPadding);
	}

	public TagItem2 hitTest(Point pt) {
		// Only the label counts as a hit on this item; the arrow and empty space inside the item
		// give null.
		UiComponent comChild = childAt(pt);
		if (comChild == label) {
			return this;
		}

		if (comChild == childContainer) {
			Point off = getChildOffset(childContainer);
			Point ptChild = new Point(pt.x - off.x, pt.y - off.y);
			TagItem2 it = childContainer.findItemAt(ptChild);
			if (it != null) {
				return it;
			}

		}

		return null;
	}

	public TagContainer findContainerAt(Point pt) {
		// Returns null unless the point is inside the child container, even when it is on the
		// label.
		if (childAt(pt) != childContainer) {
			return null;
		}

		Point off = getChildOffset(childContainer);
		Point ptChild = new Point(pt.x - off.x, pt.y - off.y);
		TagContainer container = childContainer.findContainerAt(ptChild);
		if (container != null) {
			return container;
		}

		return null;
	}
}
