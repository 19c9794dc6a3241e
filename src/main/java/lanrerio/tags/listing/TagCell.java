package lanrerio.tags.listing;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * In the extra-items container, label and button are null. size stays null until TagLayout
 * measures it.
 */
class TagCell extends TagSpec {
	/** Composite that shows the cell. */
	Control control;
	Button button;
	/** True when the cell takes a share of the spare width. */
	boolean stretch;
	/** Preferred size, measured by the layout. */
	Point size = null;

	final TagGroup owner;

	TagCell(TagGroup owner) {
		super();
		this.owner = owner;
	}
}
