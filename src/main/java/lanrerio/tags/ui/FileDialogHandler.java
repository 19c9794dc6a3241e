/*
 * Opens a file chooser over the main shell for a TextTag request and stores the selected path, or
 * null when cancelled, in the tag's text.
 */
package lanrerio.tags.ui;

import org.eclipse.swt.widgets.FileDialog;

import lanrerio.actions.CommandHandler;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.model.TextTag;

class FileDialogHandler implements CommandHandler {
    final MainWindow owner;

    FileDialogHandler(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run(CommandRequest request) {
        TextTag tag = (TextTag) request;

        FileDialog dialog = new FileDialog(owner.shell);

        tag.text = dialog.open();
    }
}
