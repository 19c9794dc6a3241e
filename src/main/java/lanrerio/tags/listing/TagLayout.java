/*
 * Places cells in one row, each overlapping its neighbour by owner.gap, and splits the spare width
 * among stretch cells. Preferred sizes are cached in each cell and are measured only while one of
 * them is missing.
 */
package lanrerio.tags.listing;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class TagLayout extends Layout {
	private List<TagCell> cells;

	final TagGroup owner;

	public TagLayout(TagGroup owner, List cells) {
		this.owner = owner;
		this.cells = cells;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		if (!allSized()) {
			measureCells(wHint, hHint);
		}
		int sum = 0;
		for (TagCell cell : cells) {
			sum += cell.size.x;
		}
		// The n widths minus the (n-1) overlaps; the height comes from the first cell.
		int width = sum - (cells.size() - 1) * owner.gap;
		int height = cells.isEmpty() ? 0 : cells.get(0).size.y;
		return new Point(width, height);
	}

	private boolean allSized() {
		return cells.stream().allMatch(i -> i.size != null);
	}

	private void measureCells(int wHint, int hHint) {
		for (TagCell cell : cells) {
			cell.size = cell.control.computeSize(wHint, hHint, true);
		}
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Point parentSize = composite.getSize();
		if (!allSized()) {
			measureCells(SWT.DEFAULT, SWT.DEFAULT);
		}
		int sum = 0;
		int stretchCount = 0;
		for (TagCell cell : cells) {
			sum += cell.size.x;
			if (cell.stretch) {
				stretchCount++;
			}
		}
		int totalWidth = sum - (cells.size() - 1) * owner.gap;
		int extra = parentSize.x - totalWidth;
		int x = 0;
		for (TagCell cell : cells) {
			int width = cell.size.x;
			if (cell.stretch) {
				// Integer split in which the last stretch cell takes the remainder; e.g. 10 spare
				// pixels over three cells gives 3, 3 and 4.
				int share = extra / stretchCount;
				width += share;
				extra -= share;
				stretchCount--;
			}
			// The dragged cell keeps the location set by the drag listener.
			if (owner.drag == null || cell != owner.drag.cell) {
				cell.control.setBounds(x, 0, width, parentSize.y);
			}
			x += width - owner.gap;
		}
	}
}
