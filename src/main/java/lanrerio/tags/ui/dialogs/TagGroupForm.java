package lanrerio.tags.ui.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import lanrerio.tags.BooleanOption;
import lanrerio.tags.Option;
import lanrerio.tags.StringOption;
import lanrerio.tags.dialogs.widgets.ButtonBars;
import lanrerio.tags.dialogs.widgets.ButtonRow;
import lanrerio.tags.strings.UiStrings;
import lanrerio.util.Callback;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.SwtUtils;

/**
 * Modal form with one row per option: a combo for a string option with values (free text only where
 * the option checks its value), a text field for other string options, a check box for a boolean one.
 * OK keeps the form open while an option rejects its value.
 */
public class TagGroupForm extends Dialog {

    private String name = "";
    private List<Option<?>> options;
    private int width;
    private Callback<String> showError = error -> {};
    private Shell shell;
    private boolean confirmed;

    public TagGroupForm(Shell parent) {
        super(parent);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(List<Option<?>> options) {
        this.options = options;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Receives the message shown when a value is rejected. */
    public void setOnError(Callback<String> showError) {
        this.showError = showError;
    }

    /** Shows the form and waits; true when closed with OK. */
    public boolean open() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        ControlStyler.applyStyle(shell);
        shell.setText(name);
        createContent(shell);
        shell.setLayout(new FillLayout());
        shell.setSize(shell.computeSize(Math.min(width, parent.getSize().x), SWT.DEFAULT));
        shell.setLocation(SwtUtils.getCenteredLocation(parent, shell));
        shell.open();

        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return confirmed;
    }

    private void createContent(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        Composite rows = new Composite(composite, SWT.NONE);
        ControlStyler.applyStyle(rows);
        for (Option<?> option : options) {
            if (option.visible) {
                createRow(rows, option);
            }
        }
        rows.setLayout(GridLayouts.newFullGridLayout(2, 0, 0, DpiScaler.toPixels(3.0), DpiScaler.toPixels(3.0)));

        ButtonRow buttons = ButtonBars.createOkCancelRow(composite, ok -> {
            if (ok == null) {
                shell.close();
            } else if (options.stream().allMatch(Option::tryFireChange)) {
                confirmed = true;
                shell.close();
            } else {
                showError.call(UiStrings.invalidSettingsMessage);
            }
        });

        composite.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0), DpiScaler.toPixels(4.0)));
        rows.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());
        buttons.composite.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.END)
                .build());
    }

    @SuppressWarnings("unchecked")
    private void createRow(Composite parent, Option<?> option) {
        if (option instanceof BooleanOption) {
            BooleanOption flag = (BooleanOption) option;
            Button check = new Button(parent, SWT.CHECK);
            ControlStyler.applyStyle(check);
            check.setText(flag.label);
            check.setSelection(Boolean.TRUE.equals(flag.getValue()));
            check.addListener(SWT.Selection, event -> flag.setCurrentValue(check.getSelection()));
            check.setLayoutData(GridDataBuilder.create().setHorizontalSpan(2).build());
            return;
        }
        Option<Object> text = (Option<Object>) option;
        Label label = new Label(parent, SWT.NONE);
        ControlStyler.applyStyle(label);
        label.setText(option.label);
        List<String> values = option instanceof StringOption ? ((StringOption) option).values : null;
        String value = option.getValue() != null ? option.getValue().toString() : "";
        if (values != null) {
            Combo combo = new Combo(parent, option.changeListener != null ? SWT.DROP_DOWN : SWT.DROP_DOWN | SWT.READ_ONLY);
            ControlStyler.applyStyle(combo);
            values.forEach(combo::add);
            if (values.contains(value)) {
                combo.select(values.indexOf(value));
            } else {
                combo.setText(value);
            }
            Listener listener = event -> text.setCurrentValue(combo.getText());
            combo.addListener(SWT.Modify, listener);
            combo.addListener(SWT.Selection, listener);
            combo.setLayoutData(GridDataBuilder.create()
                    .setGrabExcessHorizontalSpace(true)
                    .setHorizontalAlignment(SWT.FILL)
                    .build());
        } else {
            Text field = new Text(parent, SWT.BORDER | SWT.SINGLE);
            ControlStyler.applyStyle(field);
            field.setText(value);
            field.addListener(SWT.Modify, event -> text.setCurrentValue(field.getText()));
            field.setLayoutData(GridDataBuilder.create()
                    .setGrabExcessHorizontalSpace(true)
                    .setHorizontalAlignment(SWT.FILL)
                    .build());
        }
    }
}
