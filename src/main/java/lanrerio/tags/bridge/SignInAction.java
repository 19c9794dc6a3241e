/*
 * Handler that opens the download page through the runner; it is enabled only while the runner's
 * hasNewerVersion flag is true.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.AppConstants;

class SignInAction extends AbstractActionHandler {
	final AppRunner controller;

	SignInAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return controller.hasNewerVersion;
	}

	@Override
	public void execute(ActionRequest rq) {
		controller.openUri(AppConstants.downloadPageUrl());
	}
}
