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
            owner.display = new Display();
            owner.shell = new Shell(owner.display);
            owner.runInit();
        }

        DetailTag tag = (DetailTag) request;
        if (tag.summary != null &&
                !ArrayUtils.contains(tag.args, tag.summary)) {
            throw new IllegalArgumentException("wrong default button: " + tag.summary);
        }

        MessageDialog dialog = new MessageDialog(owner.shell);
        dialog.setTitle(tag.name);
        dialog.setType(toIcon(tag.kind));
        dialog.setMessage(tag.title);

        if (tag.caption != null) {
            dialog.setCheckLabel(tag.caption);
            dialog.setChecked(tag.active);
        }

        dialog.setButtonLabels(tag.args);
        dialog.setDefaultButton(ArrayUtils.indexOf(tag.args, tag.summary));
        dialog.show();

        tag.description = labelAt(tag.args, dialog.getResult());
        if (tag.caption != null) {
            tag.active = dialog.isChecked();
        }
    }

    private MessageType toIcon(ReplyKind icon) {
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
