/*
 * Handles a TagGroup request by opening a TagGroupForm sized by the group's width mode and storing
 * what open returns in confirmed. Form errors appear in a modal error box with a single OK button.
 */
package lanrerio.tags.ui;

import lanrerio.tags.model.TagGroup;
import lanrerio.tags.model.WidthMode;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.dialogs.widgets.MessageDialog;
import lanrerio.tags.dialogs.widgets.MessageType;
import lanrerio.tags.ui.dialogs.TagGroupForm;
import lanrerio.widgets.DpiScaler;

/*package*/ class ErrorFieldBinder implements lanrerio.actions.CommandHandler {

    /*package*/ ErrorFieldBinder(MainWindow presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run(lanrerio.actions.CommandRequest request) {
        TagGroup action = (TagGroup) request;

        TagGroupForm dialog = new TagGroupForm(presenter.shell);
        dialog.setName(action.name);
        dialog.setOptions(action.tags);
        dialog.setWidth(DpiScaler.toPixels(widthOf(action.width)));
        dialog.setOnError(error -> showError(error));
        action.confirmed = dialog.open();
    }

    /**
     * Widths are in scaled units before DpiScaler converts them; for example WIDE gives 150, which
     * is passed to toPixels.
     */
    private int widthOf(WidthMode mode) {
        switch (mode) {
            case NARROW: return 75;
            case NORMAL: return 105;
            case WIDE  : return 150;
            default: throw new IllegalArgumentException();
        }
    }

    private void showError(String error) {
        // MessageDialog.show runs its own event loop, so the error handler returns only after OK
        // is clicked or the box is closed.
        MessageDialog dialog = new MessageDialog(presenter.shell);
        dialog.setTitle(UiStrings.errorTitle);
        dialog.setType(MessageType.ERROR);
        dialog.setMessage(error);
        dialog.setButtonLabels(new String[]{ UiStrings.okButton });
        dialog.setDefaultButton(0);
        dialog.show();
    }

    final MainWindow presenter;

}
