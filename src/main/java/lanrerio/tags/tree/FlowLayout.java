/*
 * Places TagItem children left to right in rows, starting a new row when the next item would pass
 * the right margin. Expanded items are kept as blocking rectangles that reserve their columns
 * below their own row, so later rows flow around them. getPreferredSize measures every item, then
 * either lays out at the given width (wrap mode) or searches for a width whose width-to-height
 * ratio is near 3 before laying out. layoutItems runs many times as a trial with apply false; only
 * calls with apply true move and resize children.
 */
package lanrerio.tags.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.SwtUtils;

/**
 * Flow layout - children are placed from left to right, top to bottom, in the
 * order they were added.
 */
class FlowLayout extends CompositeComponent {
	/**
	 * Insertion order is also placement order; getItems hands out this same list.
	 */
	private List<TagItem> items = new ArrayList<>();
	private boolean wrap;
	private int margin, spacingX, spacingY, initialStep, minStep;

	public FlowLayout(CompositeComponent parent, boolean wrap) {
		super(parent);
		initialize(wrap);
	}

	public FlowLayout(Control parent, boolean wrap) {
		super(parent);
		initialize(wrap);
	}

	private void initialize(boolean wrap) {
		this.wrap = wrap;

		margin = DpiScaler.toRoundedPixels(117, 12.0);
		spacingX = DpiScaler.toRoundedPixels(117, 16.0);
		spacingY = DpiScaler.toRoundedPixels(117, 14.0);
		initialStep = DpiScaler.toRoundedPixels(117, 20.0);
		minStep = DpiScaler.toRoundedPixels(117, 1.0);

		// Clicking empty layout area takes keyboard focus.
		addHandler(SWT.MouseDown, event -> requestFocus());
	}

	public void addItem(TagItem item) {
		items.add(item);
	}

	public List<TagItem> getItems() {
		return items;
	}

	public void setIconsEnabled(boolean check) {
		items.forEach(item -> item.setIconEnabled(check));
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		var sizes = measureItems(widthHint);

		Point resultingSize;
		if (wrap) {
			resultingSize = layoutItems(sizes, widthHint, true);
		} else {
			var layoutSize = layoutBalanced(sizes, widthHint, 3.0);
			// layoutBalanced only measures, so this second pass positions the children at the
			// chosen width.
			layoutItems(sizes, layoutSize.x, true); // assign coords and sizes
			resultingSize = layoutSize;
		}
		return resultingSize;
	}

	/**
	 * Each item is offered the hint minus both margins.
	 */
	private List<Point> measureItems(int widthHint) {
		return items.stream()
				.map(item -> item.getPreferredSize(widthHint - 2 * margin, SWT.DEFAULT))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * placeSize is the placement cursor. rowRects holds the spaced bounds of collapsed items in
	 * the current row; blockers holds expanded items sorted by x and survives across rows. The
	 * result is the furthest right and bottom item edge plus the trailing margin.
	 */
	private Point layoutItems(List<Point> sizes, int width, boolean apply) {
		var placeSize = new Point(margin, margin);
		var resultingSize = new Point(0, 0);
		List<Rectangle> rowRects = new ArrayList<>();
		List<Rectangle> blockers = new ArrayList<>();

		int size = items.size();
		for (int i1 = 0; i1 < size; i1++) {
			var item = items.get(i1);
			var bordered = sizes.get(i1);
			placeSize.x = findSlotX(placeSize.x, bordered.x, width, blockers);
			if (placeSize.x == -1) {
				// Moves to the lowest bottom of the current row, clearing rowRects, then searches
				// below that for a gap between blockers.
				placeSize.y = lowestBottom(placeSize.y, rowRects);
				placeSize = findSlot(placeSize.y, bordered.x, width, blockers);
			}

			if (apply) {
				setChildOffset(item, new Point(placeSize.x, placeSize.y));
				item.setSize(bordered);
			}

			// Later rows and slot searches measure against these spacing-grown rectangles, not the
			// bare item bounds.
			var spaced = SwtUtils.inflateRectangle(new Rectangle(placeSize.x,
					placeSize.y, bordered.x, bordered.y),
					new Point(spacingX, spacingY));

			if (!item.isExpanded()) {
				rowRects.add(spaced);
			} else {
				// expanded items keep blocking space below their row
				insertSorted(blockers, spaced);
			}

			resultingSize.x = Math.max(resultingSize.x, placeSize.x + bordered.x);
			resultingSize.y = Math.max(resultingSize.y, placeSize.y + bordered.y);

			// Advances the cursor past the item plus horizontal spacing for the next item.
			placeSize.x += bordered.x + spacingX;
		}

		return new Point(resultingSize.x + margin, resultingSize.y + margin);
	}

	// Moves x right past the blocking rectangles it overlaps; -1 if the item
	// no longer fits into the width.
	private int findSlotX(int x, int dx, int width, List<Rectangle> blockers) {
		// An item at the left margin with no blockers is always accepted even when wider than the
		// width, which guarantees every item gets placed.
		if (x == margin && blockers.isEmpty())
			return x;
		else if (x + dx > width - margin)
			return -1;

		// find the first blocking rectangle overlapping the x range
		var blockerCount = blockers.size();
		final var fx = x;
		var oi = IntStream.range(0, blockerCount).filter(k -> {
			var r = blockers.get(k);
			return SwtUtils.rangesOverlap(fx, dx, r.x, r.width);
		}).findFirst();
		if (!oi.isPresent())
			return x;
		else
			for (int i2 = oi.getAsInt(); i2 < blockerCount; i2++) {
				var topOverlap = blockers.get(i2);
				x = topOverlap.x + topOverlap.width;
				if (x + dx > width - margin)
					return -1;
				else if (i2 < blockerCount - 1 && x + dx < blockers.get(i2 + 1).x)
					return x;
			}

		return x;
	}

	/**
	 * Returns the greatest bottom edge among the row rectangles and empties the list so the next
	 * row starts fresh.
	 */
	private int lowestBottom(int y, List<Rectangle> list) {
		for (var rect : list)
			y = Math.max(y, rect.y + rect.height);
		list.clear();

		return y;
	}

	/**
	 * Terminates because each retry moves y to the smallest remaining blocker bottom and dropAbove
	 * then removes that blocker; once the list is empty, findSlotX accepts the left margin.
	 */
	private Point findSlot(int y, int dx, int width, List<Rectangle> list) {
		dropAbove(y, list);
		while (true) {
			int x = findSlotX(margin, dx, width, list);
			if (x != -1)
				return new Point(x, y);
			else {
				y = list.stream().mapToInt(r -> r.y + r.height).min()
						.getAsInt();
				dropAbove(y, list);
			}
		}
	}

	/**
	 * Blockers ending at or above y no longer constrain the new row.
	 */
	private void dropAbove(int y, List<Rectangle> list) {
		List<Rectangle> spaced = new ArrayList<>();
		for (var rect : list)
			if (rect.y + rect.height <= y)
				spaced.add(rect);
		list.removeAll(spaced);
	}

	/**
	 * Keeps ascending x order; a rectangle with an x equal to existing ones goes after them.
	 */
	private void insertSorted(List<Rectangle> list, Rectangle rect) {
		var oi = IntStream.range(0, list.size())
				.filter(i -> list.get(i).x > rect.x).findFirst();
		if (oi.isPresent())
			list.add(oi.getAsInt(), rect);
		else
			list.add(rect);
	}

	/**
	 * Bisects the width of the layout to bring [X:Y] as close to the ratio as
	 * possible, then tries to narrow it further while the height barely grows.
	 */
	private Point layoutBalanced(List<Point> boundeds, int width,
			double targetRatio) {
		// With width 0, every item after the first fails to fit and starts its own row, so minSize
		// is the narrowest one-column layout.
		var autoSize = layoutItems(boundeds, width, false);
		if (boundeds.size() == 1)
			return autoSize;

		var minSize = layoutItems(boundeds, 0, false);
		var best = bisectLayout(boundeds, minSize, autoSize, targetRatio);
		var tightened = tightenWidth(boundeds, best);

		// The tightened layout is kept only when it covers less area.
		return area(tightened) < area(best) ? tightened : best;
	}

	private Point bisectLayout(List<Point> boundeds, Point low, Point high,
			double targetRatio) {
		Point mid;
		double midRatio;

		// At most 10 rounds; a ratio above the target means the layout is too wide, so the upper
		// bound shrinks.
		for (int i = 0; i < 10; i++) {
			mid = layoutItems(boundeds, (low.x + high.x) / 2, false);
			if (mid.x == low.x || mid.x == high.x)
				break;
			midRatio = ratio(mid);
			if (midRatio > targetRatio) {
				high = mid;
			} else if (midRatio < targetRatio) {
				low = mid;
			}
		}

		// Chooses the bound whose ratio is closer by factor: target 3, low 2, high 4 gives 1.5
		// against 1.33, so high wins.
		return targetRatio / ratio(low) > ratio(high) / targetRatio ? high : low;
	}

	// Decrement width while the height stays within 5% of the start height.
	private Point tightenWidth(List<Point> boundeds, Point best) {
		// Allows 5% growth: a start height of 200 gives a bond of 210. The step starts at
		// initialStep and halves on each overshoot down to minStep.
		var bond = (int) Math.round(1.05 * best.y);
		var decrement = initialStep;
		while (true) {
			var width = best.x - decrement;
			var current = layoutItems(boundeds, width, false);

			// If the items cannot fit inside the trial width, narrowing stops.
			if (current.x > width)
				return best;
			else if (current.y <= bond)
				best = current; // and repeat
			else if (decrement <= minStep)
				break;
			else
				decrement = decrement / 2;
		}

		return best;
	}

	private double ratio(Point p) {
		return (double) p.x / p.y;
	}

	private int area(Point p) {
		return p.x * p.y;
	}
}
