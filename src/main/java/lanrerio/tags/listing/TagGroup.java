/*
 * Row of check-box tags whose order the user can change by dragging. setItems builds one styled
 * composite per spec, holding a check box and a label, and places them with a TagLayout; a
 * null-label spec becomes either the single extra item or a nested composite that lays out all
 * extra items. Shared mouse listeners drag a tag sideways, reorder the very list its TagLayout
 * reads, and on release send a custom event if the order changed. The drag field is read by
 * TagLayout, which leaves the dragged cell where the mouse put it.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.SwtUtils;

public class TagGroup extends Composite {
	private Listener dragStart;
	private Listener dragEnd;
	private Listener dragMove;

	/**
	 * Cells of the top row; this composite's TagLayout holds the same list instance.
	 */
	private List<TagCell> cells;
	private List<TagCell> extraCells;
	DragState drag = null;

	/**
	 * Order and bounds of the dragged cell's list at mouse down; target slots are computed against
	 * these, not against live positions.
	 */
	private List<TagCell> originalOrder;
	private List<Rectangle> startBounds;
	private Point startDisplayPoint;
	private Point startLocation;

	/**
	 * Scaled frame width; TagLayout overlaps adjacent cells by this much.
	 */
	int gap;
	private int highlightGap;
	private Color highlightColor;

	public TagGroup(Composite parent) {
		super(parent, SWT.NONE);
		ControlStyler.applyStyle(this);
		addListener(SWT.Paint, e -> paintBackground(this, e.gc));

		dragStart = event -> {
			drag = findDragState((Control) event.widget);
			if (drag == null) {
				return;
			}
			originalOrder = new ArrayList<>(drag.items);
			startBounds = drag.items.stream()
					.map(cell -> cell.control.getBounds())
					.collect(Collectors.toCollection(ArrayList::new));
			bringToFront(drag.cell.control);
			drag.cell.control.redraw();
			startDisplayPoint = drag.cell.control.toDisplay(event.x, event.y);
			startLocation = drag.cell.control.getLocation();
		};

		dragMove = event -> {
			if (drag == null) {
				return;
			}
			Point currentDisplay = drag.cell.control.toDisplay(event.x, event.y);
			Point newLocation = new Point(
					startLocation.x + (currentDisplay.x - startDisplayPoint.x),
					startLocation.y
			);
			// Clamps x so the cell stays fully inside its parent; y never changes.
			if (newLocation.x < 0) {
				newLocation.x = 0;
			}
			Composite container = drag.cell.control.getParent();
			Point parentSize = container.getSize();
			Point controlSize = drag.cell.control.getSize();
			if (newLocation.x + controlSize.x > parentSize.x) {
				newLocation.x = parentSize.x - controlSize.x;
			}
			drag.cell.control.setLocation(newLocation);
			int startIndex = originalOrder.indexOf(drag.cell);
			int newIndex = computeTargetIndex(startBounds, startIndex, startLocation.x > newLocation.x);
			ArrayList<TagCell> newOrder = new ArrayList<>(originalOrder);
			moveItem(newOrder, startIndex, newIndex);
			// The list is cleared and refilled rather than replaced, so the TagLayout holding it
			// sees the new order.
			if (!drag.items.equals(newOrder)) {
				drag.items.clear();
				drag.items.addAll(newOrder);
				container.layout();
			}
		};

		dragEnd = event -> {
			if (drag == null) {
				return;
			}
			drag.cell.control.redraw();
			DragState savedDrag = new DragState(this, drag.items, drag.cell);
			// drag is cleared before layout so that TagLayout also puts the dragged cell back into
			// its slot.
			drag = null;
			savedDrag.cell.control.getParent().layout();
			if (!savedDrag.items.equals(originalOrder)) {
				Event newEvent = new Event();
				// Event type 537233 when the top row was reordered, 537234 when the extra items
				// were.
				newEvent.type = savedDrag.items == cells ? 537233 : 537234;
				TagGroup.this.notifyListeners(newEvent.type, newEvent);
			}
		};
		gap = DpiScaler.toRoundedPixels(117, 1.0);
		highlightGap = Math.min(DpiScaler.toRoundedPixels(117, 3.0), gap + 1);
		highlightColor = Colors.gray(200);
	}

	/**
	 * Fills the whole area with the highlight gray, then the background inset by gap on every
	 * side, leaving a gap-wide gray frame.
	 */
	private void paintBackground(Control base, GC gc) {
		Point size = base.getSize();

		gc.setBackground(highlightColor);
		gc.fillRectangle(0, 0, size.x, size.y);

		gc.setBackground(getBackground());
		gc.fillRectangle(gap, gap, size.x - 2 * gap, size.y - 2 * gap);
	}

	private DragState findDragState(Control control) {
		DragState ds = findCell(cells, control);
		if (ds != null) {
			return ds;
		}
		return findCell(extraCells, control);
	}

	/**
	 * Matches the cell whose control is the clicked widget or an ancestor of it; cells with a null
	 * label, such as the extra composite, cannot be dragged.
	 */
	private DragState findCell(List<TagCell> items, Control control) {
		for (TagCell item : items) {
			if (item.label != null && (control == item.control || SwtUtils.isAncestor(item.control, control))) {
				return new DragState(this, items, item);
			}
		}
		return null;
	}

	private void bringToFront(Control targetControl) {
		Composite parent = targetControl.getParent();
		for (Control control : parent.getChildren()) {
			if (control != targetControl) {
				control.moveBelow(targetControl);
			}
		}
	}

	/**
	 * Compares the dragged cell's edges with the midpoints of the starting bounds. Moving left, it
	 * returns the first earlier cell whose midpoint lies right of the left edge; e.g. midpoints 20
	 * and 59 with a left edge at 50 give index 1. Moving right, it scans back from the last cell
	 * for a midpoint left of the right edge.
	 */
	private int computeTargetIndex(List<Rectangle> bounds, int startIndex, boolean movingLeft) {
		int itemCount = bounds.size();
		Rectangle currentBounds = drag.cell.control.getBounds();

		if (movingLeft) {
			for (int i = 0; i < startIndex; i++) {
				Rectangle item = bounds.get(i);
				if (currentBounds.x < item.x + item.width / 2) {
					return i;
				}
			}
		} else {
			for (int i = itemCount - 1; i > startIndex; i--) {
				Rectangle item = bounds.get(i);
				if (currentBounds.x + currentBounds.width > item.x + item.width / 2) {
					return i;
				}
			}
		}
		return startIndex;
	}

	/**
	 * Removes, then reinserts, so moving index 2 to 0 turns [A, B, C] into [C, A, B].
	 */
	private void moveItem(List<TagCell> list, int fromIndex, int toIndex) {
		if (fromIndex == toIndex) {
			return;
		}
		TagCell item = list.get(fromIndex);
		list.remove(fromIndex);
		list.add(toIndex, item);
	}

	public void setItems(List<TagSpec> mainItems, List<TagSpec> extraItems) {
		cells = new ArrayList<>();
		extraCells = new ArrayList<>();
		for (TagSpec main : mainItems) {
			TagCell cell = null;
			if (main.label != null) {
				cell = createCell(this, main, false);
			} else {
				// Exactly one extra item goes straight into the top row as a stretching cell;
				// otherwise a stretching composite with its own TagLayout holds all of them.
				if (extraItems.size() == 1) {
					cell = createCell(this, extraItems.get(0), true);
				} else {
					Composite extraTags = new Composite(this, SWT.NONE);
					extraTags.addListener(SWT.Paint, e -> paintBackground(extraTags, e.gc));
					cell = new TagCell(this);
					cell.label = null;
					cell.stretch = true;
					cell.control = extraTags;
					for (TagSpec extra : extraItems) {
						TagCell extraCell = createCell(extraTags, extra, true);
						extraCells.add(extraCell);
					}
					extraTags.setLayout(new TagLayout(this, extraCells));
				}
			}
			cells.add(cell);
		}
		setLayout(new TagLayout(this, cells));
	}

	private TagCell createCell(Composite parent, TagSpec item, boolean stretch) {
		TagCell cell = new TagCell(this);
		cell.label = item.label;
		cell.selected = item.selected;
		cell.enabled = item.enabled;
		cell.stretch = stretch;
		Composite tag = new Composite(parent, SWT.NONE);
		ControlStyler.applyStyle(tag);
		tag.addListener(SWT.Paint, e -> paintCell(e.gc, tag));
		Button checkbox = new Button(tag, SWT.CHECK);
		ControlStyler.applyStyle(checkbox);
		checkbox.setText("");
		checkbox.setSelection(item.selected);
		checkbox.setEnabled(item.enabled);
		Label label = new Label(tag, SWT.NONE);
		ControlStyler.applyStyle(label);
		label.setText(item.label);
		GridLayout layout = new GridLayout(2, false);
		layout.marginLeft = DpiScaler.toRoundedPixels(117, 5.0);
		layout.marginRight = DpiScaler.toRoundedPixels(117, 5.0);
		layout.marginHeight = 2 * gap;
		tag.setLayout(layout);
		checkbox.addListener(SWT.Selection, event -> {
			cell.selected = checkbox.getSelection();
			Event newEvent = new Event();
			// Event type 537236 for extra (stretch) items, 537235 for top-row items; the data is
			// the label.
			newEvent.type = stretch ? 537236 : 537235;
			newEvent.data = item.label;
			TagGroup.this.notifyListeners(newEvent.type, newEvent);
		});
		// Drag listeners go on the tag and its label but not on the check box, so clicking the box
		// only toggles it.
		tag.addListener(SWT.MouseDown, dragStart);
		tag.addListener(SWT.MouseMove, dragMove);
		tag.addListener(SWT.MouseUp, dragEnd);
		label.addListener(SWT.MouseDown, dragStart);
		label.addListener(SWT.MouseMove, dragMove);
		label.addListener(SWT.MouseUp, dragEnd);
		cell.control = tag;
		cell.button = checkbox;
		return cell;
	}

	private void paintCell(GC gc, Control control) {
		Point size = control.getSize();
		gc.setBackground(highlightColor);
		gc.fillRectangle(0, 0, size.x, size.y);
		int outer = (drag != null && drag.cell.control == control) ? highlightGap : gap;
		gc.setBackground(getBackground());
		gc.fillRectangle(outer, outer, size.x - 2 * outer, size.y - 2 * outer);
	}

	public List<TagSpec> getItems() {
		List<TagSpec> items = new ArrayList<>();
		for (TagCell item : cells) {
			// Both a lone extra item and the nested extra composite (null label, flags unset) come
			// out as a null-label spec that marks the extra slot.
			if (item.stretch && item.label != null) {
				items.add(new TagSpec(null, false, false));
			} else {
				items.add(toItem(item));
			}
		}
		return items;
	}

	private TagSpec toItem(TagCell cell) {
		return new TagSpec(cell.label, cell.selected, cell.enabled);
	}
}
