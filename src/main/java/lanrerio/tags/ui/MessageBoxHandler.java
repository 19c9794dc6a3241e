/*
 * Shows a message dialog for a DetailTag and writes the user's choice back into it. The tag
 * supplies the title, icon kind, message, button labels, an optional default button and an
 * optional checkbox. After the dialog closes, answer holds the clicked label, or the cancel label
 * when the result is -1, and checked holds the checkbox state whenever a check label was given. It
 * can run before the main window opens, in which case it creates the display and shell itself.
 */
package lanrerio.tags.ui;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lanrerio.actions.CommandHandler;
import lanrerio.actions.CommandRequest;
import lanrerio.tags.ReplyKind;
import lanrerio.tags.dialogs.widgets.MessageDialog;
import lanrerio.tags.dialogs.widgets.MessageType;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.strings.UiStrings;

class MessageBoxHandler implements CommandHandler {
    final MainWindow owner;

    MessageBoxHandler(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void run(CommandRequest request) {
        // only when the message box is shown before the main window exists
        if (owner.display == null) {
            // The new display and shell are stored on the owner, so later calls see a non-null
            // display and reuse them.
            owner.display = new Display();
            owner.shell = new Shell(owner.display);
            owner.runInit();
        }

        DetailTag tag = (DetailTag) request;
        // The default button must be one of the labels; a null default means none and skips this
        // check.
        if (tag.defaultButton != null &&
                !ArrayUtils.contains(tag.buttons, tag.defaultButton)) {
            throw new IllegalArgumentException("wrong default button: " + tag.defaultButton);
        }

        MessageDialog dialog = new MessageDialog(owner.shell);
        dialog.setTitle(tag.title);
        dialog.setType(toIcon(tag.kind));
        dialog.setMessage(tag.message);

        if (tag.checkLabel != null) {
            dialog.setCheckLabel(tag.checkLabel);
            dialog.setChecked(tag.checked);
        }

        dialog.setButtonLabels(tag.buttons);
        // For buttons [Yes, No] with default No this passes 1; a null default gives -1 as long as
        // no label is null.
        dialog.setDefaultButton(ArrayUtils.indexOf(tag.buttons, tag.defaultButton));
        dialog.show();

        // The result index maps back to its label, and -1 becomes the shared cancel label.
        tag.answer = labelAt(tag.buttons, dialog.getResult());
        if (tag.checkLabel != null) {
            tag.checked = dialog.isChecked();
        }
    }

    private MessageType toIcon(ReplyKind icon) {
        // Only the WARNING, ERROR and NO kinds map to a dialog type; any other kind throws.
        switch (icon) {
            case WARNING:
                return MessageType.WARNING;
            case ERROR:
                return MessageType.ERROR;
            case NO:
                return MessageType.NO;
            default:
                throw new IllegalArgumentException("icon = " + icon);
        }
    }

    private String labelAt(String[] labels, int answer) {
        if (answer == -1) {
            return UiStrings.cancelButton;
        }

        return labels[answer];
    }
}
