/*
 * Builds SWT forms of labelled single-line text fields above a confirm/cancel row and reports what
 * was typed. createTextForm uses createWrapped to stack the field rows from createTextRows over a
 * ButtonBars yes/no row. Its onDismiss receives readTexts of all fields on OK, or on Enter in a
 * one-field form, and null on Cancel.
 */
package lanrerio.tags.dialogs.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import lanrerio.util.Callback;
import lanrerio.widgets.ControlFactory;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayouts;

public class TextFormBuilder {

    public static Composite createTextForm(Composite parent, String[] texts, String[] values,
                                           boolean[] editable, boolean focusFirst, Callback<String[]> onDismiss) {

        // One-element holder lets the lambdas below share rows that are created later inside the
        // content factory, since captured locals must be effectively final.
        ControlRow[] row = new ControlRow[1];
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;

        return createWrapped(parent, parent_ -> {

            row[0] = createTextRows(parent_, texts, values, editable, focusFirst);

            // Enter handling is attached only when the form has exactly one field.
            if (texts.length == 1) {
                // Enter - press "Ok" on keyboard
                row[0].fields[0].addListener(SWT.KeyUp, event -> {
                    // Passes the same field array that OK reads, so Enter and OK deliver identical
                    // results.
                    if (event.character == SWT.CR) {
                        onDismiss.call(readTexts(row[0].fields));
                    }
                });
            }

            return row[0].root;

        }, layoutData, confirmed -> {
            // ButtonBars reports true for OK and null for Cancel, so null marks cancellation here.
            if (confirmed != null) {
                onDismiss.call(readTexts(row[0].fields));
            } else {
                onDismiss.call(null);
            }
        });
    }

    /**
     * Each index adds a label and a text field, and the two-column grid pairs them one per row.
     * values and editable may be null, meaning empty and editable fields; when given, they need at
     * least texts.length entries. focusFirst needs at least one text.
     */
    public static ControlRow createTextRows(Composite parent, String[] texts, String[] values,
                                            boolean[] editable, boolean focusFirst) {

        Composite root = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(root);

        Text[] text = new Text[texts.length];
        for (int i = 0; i < texts.length; i++) {
            Label label = new Label(root, SWT.NONE);
            ControlStyler.applyStyle(label);
            label.setText(texts[i]);

            Text input = new Text(root, SWT.BORDER | SWT.SINGLE);
            ControlStyler.applyStyle(input);
            input.setEditable(editable != null ? editable[i] : true);
            input.setText(values != null ? values[i] : "");
            text[i] = input;
        }

        if (focusFirst) {
            text[0].setFocus();
        }

        root.setLayout(GridLayouts.newFullGridLayout(2, 0, 0, DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0)));

        // Only the text fields stretch; labels keep their natural width.
        for (int i = 0; i < text.length; i++) {
            GridData layoutData = new GridData();
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.horizontalAlignment = SWT.FILL;
            text[i].setLayoutData(layoutData);
        }

        return new ControlRow(root, text);
    }

    /**
     * Every control must be a Text, as createTextRows makes them; the values come back in field
     * order.
     */
    public static String[] readTexts(Control[] controls) {
        String[] values = new String[controls.length];
        for (int i = 0; i < controls.length; i++) {
            values[i] = ((Text) controls[i]).getText();
        }
        return values;
    }

    //region wrapped

    public static Composite createWrapped(Composite parent, ControlFactory content,
                                          GridData layoutData, Callback<Boolean> onDismiss) {

        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        // Content is created first so it takes the first grid row and the buttons take the second.
        Control maximized = content.create(composite);

        // Second row: cancel / ok buttons
        ButtonRow buttons = ButtonBars.createYesNoRow(composite, onDismiss);

        composite.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0)));

        // The content keeps its own layout data when either value is null.
        if (maximized != null && layoutData != null) {
            maximized.setLayoutData(layoutData);
        }

        GridData layoutData2 = new GridData();
        layoutData2.grabExcessHorizontalSpace = true;
        layoutData2.horizontalAlignment = SWT.FILL;
        buttons.composite.setLayoutData(layoutData2);

        return composite;
    }

    //endregion

}
