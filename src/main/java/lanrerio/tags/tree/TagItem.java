/*
 * One tag node made of an arrow icon, a label and a nested non-wrapping FlowLayout of child tags.
 * getPreferredSize both measures and positions these parts and switches their visibility: a
 * childless tag shows only its label, and a tag with children shows the icon, plus the children
 * below the label when the icon is checked. The icon's selection is re-fired as event type 234 and
 * the label's unchanged, so owners can tell the two apart. paintContent draws the rounded
 * container behind expanded children.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.SwtUtils;

class TagItem extends CompositeComponent {
	private int tagId;
	private ArrowIcon icon;
	private TagLabel label;
	private FlowLayout children;
	private int iconGap, borderWidth, borderOffset, cornerRadius, labelPadding;
	private Color borderColor, background;

	public TagItem(FlowLayout parent, int tagId, String text) {
		super(parent);
		this.tagId = tagId;

		icon = new ArrowIcon(this);
		icon.setChecked(false);
		// The icon press is wrapped in a new MouseEvent before its type is changed.
		icon.addHandler(SWT.Selection, event -> {
			var reply = new MouseEvent(event);
			reply.type = 234; // icon press is passed on as event type 234
			fireEvent(reply);
		});

		label = new TagLabel(this);
		label.setText(text);
		label.addHandler(SWT.Selection, event -> {
			fireEvent(event);
		});

		// A non-wrapping layout, so children are arranged by the balanced width search.
		children = new FlowLayout(this, false);

		iconGap = DpiScaler.toRoundedPixels(117, 2.0);
		borderWidth = DpiScaler.toRoundedPixels(117, 2.0);
		// Cancels borderWidth in the child y offset, so children start right at the label's
		// bottom: with label height 30 and border 2, children sit at y 30 and the border starts at
		// 28.
		borderOffset = -borderWidth;
		cornerRadius = Theme.marginSmall;
		labelPadding = DpiScaler.toRoundedPixels(117, 3.0);
		borderColor = Colors.shade(Theme.colorPanel, Theme.borderShade);
		background = Theme.colorAccentBase;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Enables or disables the icon of this item and of all nested items.
	 * 
	 * @param select
	 */
	public void setIconEnabled(boolean select) {
		icon.setEnabled(select);
		children.setIconsEnabled(select);
	}

	public void setIconChecked(boolean check) {
		icon.setChecked(check);
	}

	public boolean isExpanded() {
		// Icon visibility is set only during layout, so an item without children never counts as
		// expanded. FlowLayout uses this to decide which items block space below.
		return icon.isVisible() && icon.isChecked();
	}

	public void setLabelChecked(boolean check) {
		label.setChecked(check);
	}

	public boolean isLabelChecked() {
		return label.isChecked();
	}

	public FlowLayout getChildLayout() {
		return children;
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		// Measuring also hides or shows the icon and children, so visibility is up to date only
		// after a size query.
		if (children.getItems().isEmpty())
			return layoutCollapsed();
		else
			return layoutExpanded(icon.isChecked(), widthHint);
	}

	private Point layoutCollapsed() {
		icon.setVisible(false);
		children.setVisible(false);

		var labelPoint = label.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);
		setChildOffset(label, new Point(0, 0));
		label.setSize(labelPoint);

		return labelPoint;
	}

	private Point layoutExpanded(boolean check, int widthHint) {
		icon.setVisible(true);
		children.setVisible(check);

		var iconSize = icon.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);
		var labelSize = label.getPreferredSize(SWT.DEFAULT, SWT.DEFAULT);
		// Centres the icon vertically against the label: label 30 and icon 10 give y 10.
		var iconP = new Point(0, (labelSize.y - iconSize.y) / 2);
		var labelP = new Point(iconSize.x + iconGap, 0);

		setChildOffset(icon, iconP);
		icon.setSize(iconSize);
		setChildOffset(label, labelP);
		label.setSize(labelSize);

		if (!check) {
			// Collapsed width is icon plus gap plus label.
			return new Point(labelP.x + labelSize.x, labelSize.y);
		} else {
			/*
			 * Children are placed below the label, inside a border, and are
			 * at least as wide as the label.
			 */
			var childrenP = new Point(labelP.x + borderWidth,
					labelSize.y + borderOffset + borderWidth);
			var childrenSizeAuto = children.getPreferredSize( // NOT INFINITY
					widthHint - childrenP.x - borderWidth, SWT.DEFAULT);
			// The children area is at least the label width minus both borders, e.g. label 80 and
			// border 2 give at least 76.
			var childrenSize = new Point(
					Math.max(childrenSizeAuto.x, labelSize.x - 2 * borderWidth),
					childrenSizeAuto.y);

			setChildOffset(children, childrenP);
			children.setSize(childrenSize);

			// Adds the right and bottom border to the children's far edge.
			return new Point(childrenP.x + childrenSize.x + borderWidth,
					childrenP.y + childrenSize.y + borderWidth);
		}
	}

	@Override
	protected void paintContent(GC gc) {
		// Containers are drawn only while the item is expanded.
		if (!icon.isVisible() || !icon.isChecked())
			return;

		paintContainers(gc);
	}

	private void paintContainers(GC gc) {
		/*
		 * Draw border and background only for children and label containers.
		 * Draw them when the icon is visible and in check state.
		 */

		// paint children container
		var childrenP = getChildOffset(children);
		var childrenSize = children.getSize();
		gc.setBackground(background);
		gc.setLineWidth(borderWidth);
		gc.setForeground(borderColor);
		// The border rectangle grows the children bounds by borderWidth on every side.
		SwtUtils.fillAndDrawRoundRect(gc,
				childrenP.x - borderWidth, childrenP.y - borderWidth,
				childrenSize.x + 2 * borderWidth,
				childrenSize.y + 2 * borderWidth, cornerRadius);

		// paint label container
		var labelP = getChildOffset(label);
		var labelSize = label.getSize();
		// The label backdrop uses the same background and reaches labelPadding past the label on
		// the right and bottom.
		gc.fillRectangle(labelP.x, labelP.y, labelSize.x + labelPadding,
				labelSize.y + labelPadding);
	}
}
