/*
 * Handles a CallbackTag request by showing a SelectDialog and handing the tag callbacks that set
 * the dialog's message and close it.
 */
package lanrerio.tags.ui;

import org.eclipse.swt.widgets.Event;

import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.ui.dialogs.SelectDialog;

/*package*/ class PanelBinder implements lanrerio.actions.CommandHandler {

    /*package*/ PanelBinder(MainWindow presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run(lanrerio.actions.CommandRequest request) {
        CallbackTag action = (CallbackTag) request;

        SelectDialog dialog = new SelectDialog(presenter.shell);
        dialog.setName(action.name);
        // Dismiss listener is added only when the tag supplies onDismiss.
        if (action.onDismiss != null) {
            dialog.setDismissListener( (Event event) -> action.onDismiss.run() );
        }

        // Callbacks are installed before show so the model can reach the dialog while it is open.
        action.showMessage = message -> dialog.setMessage(message);
        action.onConfirm = () -> dialog.close();

        dialog.show();
    }

    final MainWindow presenter;

}
