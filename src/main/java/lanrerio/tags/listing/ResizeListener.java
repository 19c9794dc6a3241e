/*
 * Forwards every resize of the watched control to the owner's updateScrollSize and ignores moves.
 */
package lanrerio.tags.listing;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

class ResizeListener implements ControlListener {

	final TagListingView owner;

	ResizeListener(TagListingView owner) {
		this.owner = owner;
	}

	@Override
	public void controlResized(ControlEvent ce) {
		owner.updateScrollSize();
	}

	@Override
	public void controlMoved(ControlEvent ce) {
	}
}
