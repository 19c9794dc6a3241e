package lanrerio.tags.listing;

import org.eclipse.swt.graphics.Point;

/** Holds data for one TagBox, as well as text size and calculated on-screen position. */
class TagBox {
	public int id;
	/** Text shown in the tag. */
	public String label;
	/**
	 * Both stay null until layout runs; textSize includes the text padding.
	 */
	public Point textSize;
	public Point position;
}
