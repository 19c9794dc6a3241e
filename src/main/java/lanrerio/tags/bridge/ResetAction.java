/*
 * Handler that closes the open database; it is enabled only while one is open and the bookmark
 * controller is not busy.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

class ResetAction extends AbstractActionHandler {
	final LicenseCoordinator owner;

	ResetAction(LicenseCoordinator owner) {
		this.owner = owner;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return !owner.bookmarkController.isBusy() && owner.tagSession.isDatabaseOpen();
	}

	@Override
	public void execute(ActionRequest rq) {
		owner.closeDatabase();
	}
}
