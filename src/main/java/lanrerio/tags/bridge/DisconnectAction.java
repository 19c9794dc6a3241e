/*
 * Always-enabled handler that exits through the runner, passing false where SettingsAction passes
 * true after a restart reply.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;

class DisconnectAction extends AbstractActionHandler {
	final AppRunner controller;

	DisconnectAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		controller.exit(false);
	}
}
