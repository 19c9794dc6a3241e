/*
 * Handles a SearchTag request by showing a SearchForm with the tag's labels, initial values and
 * width, then storing the values read back in the tag.
 */
package lanrerio.tags.ui;

import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.Width;
import lanrerio.tags.ui.dialogs.SearchForm;
import lanrerio.widgets.DpiScaler;

/*package*/ class TextRowBinder implements lanrerio.actions.CommandHandler {

    /*package*/ TextRowBinder(MainWindow presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run(lanrerio.actions.CommandRequest request) {
        SearchTag action = (SearchTag) request;

        SearchForm dialog = new SearchForm(presenter.shell);
        dialog.setName(action.name);
        dialog.setFields(action.labels, action.initialValues);
        dialog.setWidth(DpiScaler.toPixels(widthOf(action.mode)));
        action.values = dialog.readValues();
    }

    /**
     * Maps each mode to scaled units before toPixels, for example NORMAL gives 105; any other mode
     * throws.
     */
    private int widthOf(Width mode) {
        switch (mode) {
            case NARROW: return 75;
            case NORMAL: return 105;
            case WIDE  : return 150;
            default    : throw new IllegalArgumentException();
        }
    }

    final MainWindow presenter;

}
