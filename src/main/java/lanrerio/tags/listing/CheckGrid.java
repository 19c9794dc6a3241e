/*
 * Grid of toggleable cells built on a TagTree: each row is a header cell followed by data cells,
 * and a cell counts as checked while its tree tag is highlighted. setLabels gives every cell a
 * consecutive tag index and must run before any other call. A tree selection carries that index,
 * which is mapped back to a row and column, toggled by the header rule and re-sent as a Selection
 * event whose data is the full value list from getValues.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import lanrerio.tags.tree.TagTree;
import lanrerio.widgets.EventHandler;

public class CheckGrid extends Canvas {

	private TagTree grid = new TagTree(this);
	/**
	 * For each row, the tag indices of its cells in column order; the indices run on without gaps
	 * from one row to the next.
	 */
	private List<int[]> rowIndices;

	public CheckGrid(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		grid.addHandler(SWT.Selection, event -> {
			int[] cellPosition = indexToCell((int) event.data);
			int row = cellPosition[0];
			int col = cellPosition[1];
			toggleCell(row, col);
			fireChange();
		});
	}

	/**
	 * Finds the first row whose last index is at least the given index, and takes the column as
	 * the offset from that row's first index; e.g. rows [0,1,2] and [3,4] map 4 to row 1, column
	 * 1. Returns null when the index lies past every row.
	 */
	private int[] indexToCell(int index) {
		int rows = rowIndices.size();
		for (int row = 0; row < rows; row++) {
			int[] rowIndex = rowIndices.get(row);
			if (index <= rowIndex[rowIndex.length - 1]) {
				return new int[] {
					row, index - rowIndex[0]
				};
			}
		}
		return null;
	}

	private void toggleCell(int row, int col) {
		setCell(row, col, !isCellChecked(row, col));
		if (col == 0) {
			// Toggling the header clears the other cells in that row.
			int colCount = rowIndices.get(row).length;
			for (int c = 1; c < colCount; c++) {
				setCell(row, c, false);
			}
		} else {
			// Toggling a data cell clears the header.
			setCell(row, 0, false);
		}
		// A header's tag stays expanded only while that header is checked.
		if (col == 0) {
			grid.setTagExpanded(rowIndices.get(row)[col], isCellChecked(row, col));
		}
	}

	private void fireChange() {
		Event event = new Event();
		event.data = getValues();
		notifyListeners(SWT.Selection, event);
	}

	public void setCellHandler(int type, EventHandler handler) {
		grid.addHandler(type, handler);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height hint is ignored; the grid's preferred size for the width decides.
		return grid.getPreferredSize(wHint, SWT.DEFAULT);
	}

	public void setLabels(List<String[]> cells) {
		rowIndices = new ArrayList<>();
		int index = 0;
		for (int rows = cells.size(), row = 0; row < rows; row++) {
			String[] rowData = cells.get(row);
			int[] rowIndex = new int[rowData.length];
			int toggleIndex = index;
			for (int col = 0; col < rowData.length; col++) {
				if (col == 0) {
					// Headers get -1 as the first argument, and data cells get their row header's
					// index.
					grid.addTag(-1, index, rowData[col]);
				} else {
					grid.addTag(toggleIndex, index, rowData[col]);
				}
				rowIndex[col] = index++;
			}
			rowIndices.add(rowIndex);
		}
	}

	public void setValues(List<boolean[]> values) {
		int rows = values.size();
		for (int row = 0; row < rows; row++) {
			boolean[] rowData = values.get(row);
			for (int col = 0; col < rowData.length; col++) {
				setCell(row, col, rowData[col]);
				// Each cell set this way is also collapsed.
				grid.setTagExpanded(rowIndices.get(row)[col], false);
			}
		}
	}

	private void setCell(int row, int col, boolean selected) {
		grid.setTagHighlighted(rowIndices.get(row)[col], selected);
	}

	public List<boolean[]> getValues() {
		List<boolean[]> values = new ArrayList<>();
		int rows = rowIndices.size();
		for (int row = 0; row < rows; row++) {
			int[] rowIndex = rowIndices.get(row);
			boolean[] rowData = new boolean[rowIndex.length];
			for (int col = 0; col < rowData.length; col++) {
				rowData[col] = grid.isTagHighlighted(rowIndex[col]);
			}
			values.add(rowData);
		}
		return values;
	}

	private boolean isCellChecked(int row, int col) {
		return grid.isTagHighlighted(rowIndices.get(row)[col]);
	}

	public void clearAll() {
		int rows = rowIndices.size();
		for (int row = 0; row < rows; row++) {
			int[] rowData = rowIndices.get(row);
			boolean[] rowCleared = new boolean[rowData.length];
			for (int col = 0; col < rowCleared.length; col++) {
				grid.setTagHighlighted(rowData[col], false);
				grid.setTagExpanded(rowData[col], false);
			}
		}
	}
}
