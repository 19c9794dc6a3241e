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
		owner.installer.setSortOrder(owner.library.getCurrentDatabase().itemSort.getSortOrder());
		owner.session.updateView(false, true);
		owner.library.save();
	}
}
