/*
 * Pairs a root control with the field controls created inside it, in order.
 */
package lanrerio.tags.dialogs.widgets;

import org.eclipse.swt.widgets.Control;

public class ControlRow {

    public ControlRow(Control root, Control[] fields) {
        this.root = root;
        this.fields = fields;
    }

    public Control root;

    public Control[] fields;

}
