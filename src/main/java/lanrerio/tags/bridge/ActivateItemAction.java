/*
 * Always-enabled handler that copies the current database's saved sort order into the tag session,
 * refreshes the item view, then saves the registry so the order persists.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

class ActivateItemAction extends AbstractActionHandler {
	final LicenseCoordinator owner;

	ActivateItemAction(LicenseCoordinator owner) {
		this.owner = owner;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		owner.tagSession.setSortOrder(owner.library.getCurrentDatabase().itemSort.getSortOrder());
		owner.coreTags.updateView(false, true);
		owner.library.save();
	}
}
