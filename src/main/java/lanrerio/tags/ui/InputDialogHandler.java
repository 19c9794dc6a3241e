/*
 * Shows a list choice dialog for a StringListTag, titled with its name, listing its values and
 * preselecting initialIndex, then stores the dialog's result in chosenIndex for the caller to read
 * after run returns.
 */
package lanrerio.tags.ui;

import lanrerio.actions.CommandHandler;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.dialogs.widgets.InputDialog;
import lanrerio.tags.model.StringListTag;

class InputDialogHandler implements CommandHandler {
    final MainWindow owner;

    InputDialogHandler(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run(CommandRequest request) {
        StringListTag tag = (StringListTag) request;

        InputDialog dialog = new InputDialog(owner.shell);
        dialog.setTitle(tag.name);
        dialog.setItems(tag.values);
        dialog.setSelectedIndex(tag.initialIndex);
        dialog.show();

        tag.chosenIndex = dialog.getResult();
    }
}
