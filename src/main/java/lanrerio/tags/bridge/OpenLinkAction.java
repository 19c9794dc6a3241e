/*
 * Always-enabled handler that asks the runner to open the address returned by
 * AppConstants.manualUrl.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.AppConstants;

class OpenLinkAction extends AbstractActionHandler {
	final AppRunner controller;

	OpenLinkAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		controller.openUri(AppConstants.manualUrl());
	}
}
