/*
 * Pairs the composite holding a row of buttons with those buttons, in the order callers index
 * them.
 */
package lanrerio.tags.dialogs.widgets;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ButtonRow {

    public Composite composite;
    public List<Button> buttons;

    public ButtonRow(Composite composite, List<Button> buttons) {
        this.composite = composite;
        this.buttons = buttons;
    }

}
