/*
 * Shows the About dialog with a single OK button. The about text is filled with the login from the
 * runner's version info. In dev mode only, an extra block lists the commit token and the JVM and
 * SWT versions.
 */
package lanrerio.tags.bridge;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.TagFlags;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Platform;
import lanrerio.widgets.SwtUtils;

class AboutAction extends AbstractActionHandler {
	final AppRunner controller;

	AboutAction(AppRunner controller) {
		this.controller = controller;
	}

	@Override
	public boolean isEnabled(ActionRequest rq) {
		return true;
	}

	@Override
	public void execute(ActionRequest rq) {
		var details = "";
		// Outside dev mode the details argument stays empty, so the extra block is left out of the
		// message.
		if (TagFlags.getDevMode()) {
			details = String.format(
				"Commit: %1$s\nJVM: %2$s\nSWT: %3$s\n",
				controller.versionInfo.token, Platform.getJavaVersion(), SwtUtils.getSwtVersionInfo());
		}
		var msg = String.format(UiStrings.aboutText, controller.versionInfo.login, details);
		controller.showMessage(UiStrings.aboutMenuAction, ReplyKind.NO, msg, new String[]{UiStrings.okButton}, new String[0]);
	}
}
