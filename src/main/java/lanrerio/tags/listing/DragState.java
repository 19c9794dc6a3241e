package lanrerio.tags.listing;

import java.util.List;

/**
 * items is the live cell list, reordered in place during a drag.
 */
class DragState {
	/** Cell list that contains the dragged cell. */
	List<TagCell> items;
	/** The cell being dragged. */
	TagCell cell;

	final TagGroup owner;

	public DragState(TagGroup owner, List items, TagCell cell) {
		this.owner = owner;
		this.items = items;
		this.cell = cell;
	}
}
