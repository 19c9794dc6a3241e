/*
 * Shows a directory chooser for a TripleTag request. The tag's first value is the prompt and its
 * second is the starting folder, and the chosen path, or null on cancel, is written back into
 * third for the caller to read after run returns.
 */
package lanrerio.tags.ui;

import org.eclipse.swt.widgets.DirectoryDialog;

import lanrerio.actions.CommandHandler;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.model.TripleTag;

class DirectoryDialogHandler implements CommandHandler {
    final MainWindow owner;

    DirectoryDialogHandler(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run(CommandRequest request) {
        TripleTag tag = (TripleTag) request;

        DirectoryDialog dialog = new DirectoryDialog(owner.shell);
        if (tag.first != null) {
            dialog.setMessage(tag.first);
        }
        if (tag.second != null) {
            dialog.setFilterPath(tag.second);
        }

        tag.third = dialog.open();
    }
}
