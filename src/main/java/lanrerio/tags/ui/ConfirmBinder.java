/*
 * Handles an ActionTag request by showing a LoginDialog filled from the tag's text, subtitle and
 * tooltip. On each connect it writes the entered login and token back to the tag and runs the
 * tag's onClick.
 */
package lanrerio.tags.ui;

import lanrerio.tags.model.ActionTag;
import lanrerio.tags.listing.LoginDialog;

/*package*/ class ConfirmBinder implements lanrerio.actions.CommandHandler {

    /*package*/ ConfirmBinder(MainWindow presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run(lanrerio.actions.CommandRequest request) {
        ActionTag action = (ActionTag) request;

        LoginDialog dialog = new LoginDialog(presenter.shell);
        dialog.setLogin(action.text);
        dialog.setToken(action.subtitle);
        dialog.setStatus(action.tooltip);

        dialog.setConnectListener(event -> {
            // The dialog is marked not ready while onClick runs synchronously, then ready again
            // afterwards.
            dialog.setReady(false);

            action.text = dialog.getLogin();
            action.subtitle = dialog.getToken();
            action.onClick.run();

            dialog.setReady(true);
            // Tooltip is read after onClick, so the status shows any update that onClick made.
            dialog.setStatus(action.tooltip);
            dialog.refreshStatus();
        });

        dialog.show();
    }

    final MainWindow presenter;

}
