/*
 * Builds SWT rows of push buttons for dialogs, optionally wired to a dismiss callback.
 * yesNoButtons and okCancelButtons both pass the OK and Cancel labels through layoutButtons. That
 * method reverses the on-screen order outside Windows, then reverses the returned list back, so
 * callers can always take index 0 as OK and index 1 as Cancel. createLabelledButtons wraps
 * createButtons with a filler label that pushes the buttons to the right edge. createYesNoRow and
 * createOkCancelRow add click listeners that rely on those fixed indices.
 */
package lanrerio.tags.dialogs.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.Theme;
import lanrerio.util.Callback;
import lanrerio.util.Platform;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;

/**
 * Button bar utilities.
 */
public class ButtonBars {

    /**
     * Same as yesNoButtons plus bindClicks, so onDismiss gets true for OK and null for Cancel.
     */
    public static ButtonRow createYesNoRow(Composite parent, Callback<Boolean> onDismiss) {
        ButtonRow row = yesNoButtons(parent);
        bindClicks(row, onDismiss);
        return row;
    }

    /**
     * Relies on the index order fixed by layoutButtons: index 0 is OK and reports true, index 1 is
     * Cancel and reports null rather than false, so listeners such as the one in TextFormBuilder
     * test the value against null.
     */
    private static void bindClicks(ButtonRow row, Callback<Boolean> onDismiss) {
        row.buttons.get(0).addListener(SWT.Selection, event -> onDismiss.call(true));
        row.buttons.get(1).addListener(SWT.Selection, event -> onDismiss.call(null));
    }

    public static ButtonRow createOkCancelRow(Composite parent, Callback<Boolean> onDismiss) {
        ButtonRow row = okCancelButtons(parent);
        bindClicks(row, onDismiss);
        return row;
    }

    public static ButtonRow yesNoButtons(Composite parent) {
        return layoutButtons(parent, buttons -> {
            return createLabelledButtons(parent, buttons);
        });
    }

    public static ButtonRow okCancelButtons(Composite parent) {
        return layoutButtons(parent, buttons -> {
            return createButtons(parent, buttons);
        });
    }

    /**
     * Example outside Windows: the labels become [Cancel, OK], so Cancel is created first and
     * shows on the left; reversing row.buttons afterwards restores [OK, Cancel] for callers. The
     * second reversal changes the very list the factory returned.
     */
    private static ButtonRow layoutButtons(Composite parent, Function<List<String>, ButtonRow> createButtons) {
        List<String> buttons = Arrays.asList(UiStrings.okButton, UiStrings.cancelButton);
        if (!Platform.isWindows()) { // macOs, linux
            Collections.reverse(buttons);
        }

        ButtonRow row = createButtons.apply(buttons);
        if (!Platform.isWindows()) { // macOs, linux
            Collections.reverse(row.buttons);
        }

        return row;
    }

    public static ButtonRow createLabelledButtons(Composite parent, List<String> labels) {
        Composite root = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(root);

        // Empty label in the first column grabs all spare width, which pushes the button area to
        // the right edge.
        Label dummy = new Label(root, SWT.NONE);
        dummy.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());

        ButtonRow row = createButtons(root, labels);
        // Column count is read after the children exist: the filler and the nested button area
        // give two columns in a single row.
        root.setLayout(GridLayoutBuilder.create()
                .setNumColumns(root.getChildren().length)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setHorizontalSpacing(DpiScaler.toPixels(5.0))
                .build());

        return new ButtonRow(root, row.buttons);
    }

    public static ButtonRow createButtons(Composite parent, List<String> labels) {
        Composite buttonArea = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(buttonArea);

        List<Button> buttons = new ArrayList<>();
        for (String label : labels) {
            Button button = new Button(buttonArea, SWT.PUSH);
            ControlStyler.applyStyle(button);
            button.setText(label);
            button.setLayoutData(GridDataBuilder.create()
                    .setGrabExcessHorizontalSpace(true)
                    .setMinimumWidth(Theme.gapLarge)
                    .build());
            buttons.add(button);
        }
        // One column per created button, so every button sits in a single row, each grabbing spare
        // width and never narrower than Theme.gapLarge.
        buttonArea.setLayout(GridLayoutBuilder.create()
                .setNumColumns(buttonArea.getChildren().length)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setHorizontalSpacing(DpiScaler.toPixels(1.0))
                .build());
        return new ButtonRow(buttonArea, buttons);
    }

}
