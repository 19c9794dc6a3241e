/*
 * Shows a modal message box with an optional warning or error icon, wrapped message text, an
 * optional checkbox and a row of buttons with caller-supplied labels. Setters configure it before
 * show. show beeps for errors on Windows, builds and centers the shell, then blocks in its own
 * event loop until a button click or the window trim closes it. getResult then gives the index of
 * the clicked button, or -1 when none was clicked, and isChecked gives the checkbox state. The
 * message and checkbox sit in the upper grid row, the buttons in the lower one.
 */
package lanrerio.tags.dialogs.widgets;

import java.awt.Toolkit;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.ui.DialogUtils;
import lanrerio.util.Platform;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.FontCache;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.SwtUtils;
import lanrerio.widgets.UiMetrics;

public class MessageDialog extends Dialog {

    public MessageDialog(Shell parent) {
        super(parent);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    private String title = "Title";

    public void setType(MessageType type) {
        this.type = type;
    }
    private MessageType type = MessageType.NO;

    public void setMessage(String message) {
        this.message = message;
    }
    private String message = "Message";

    public void setCheckLabel(String label) { // null to hide checkbox
        this.checkLabel = label;
    }
    private String checkLabel = null;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
    private boolean checked = false;

    public void setButtonLabels(String[] labels) {
        this.labels = labels;
    }
    /**
     * Order here is both the order shown and the index getResult reports; unlike the ButtonBars
     * yes/no rows, no platform reordering is applied.
     */
    private String[] labels = new String[]{ "OK", "Cancel" };

    public void setDefaultButton(int index) {
        this.index = index;
    }
    /**
     * -1 leaves no default button; any other value must be a valid index into labels, because
     * createButtons looks that button up with List.get.
     */
    private int index = -1;

    public void show() {
        if (Platform.isWindows() && type == MessageType.ERROR) {
            Toolkit.getDefaultToolkit().beep();
        }

        Shell parent = getParent();

        // Assigned before createContent because createButtons sets the default button on this
        // shell.
        shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        ControlStyler.applyStyle(shell);
        shell.setText(title);
        createContent(shell);
        shell.setLayout(new FillLayout());

        // Width is 100 scaled units, capped at the parent's width; the wrapped label then decides
        // the height at that width.
        int width = Math.min(DpiScaler.toPixels(100.0), parent.getSize().x);
        shell.setSize(shell.computeSize(width, SWT.DEFAULT));

        shell.setLocation(SwtUtils.getCenteredLocation(parent, shell));
        shell.open();

        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
    private Shell shell;

    public int getResult() {
        return result;
    }
    /**
     * Stays -1 until finish records a button index.
     */
    private int result = -1;

    /**
     * Holds the setChecked value until the user toggles the checkbox, whose listener writes each
     * change back, so it can be read after show returns.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Records the index before closing; once the shell is disposed the loop in show ends and
     * getResult returns this value.
     */
    private void finish(int result) {
        this.result = result;
        shell.close();
    }

    //region content

    private Composite createContent(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        Composite checkArea = createCheckArea(composite);
        Composite buttons = createButtons(composite);

        composite.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0), 0));

        // Only the check area grabs vertical space, so extra height goes to the message and the
        // button row keeps its natural height.
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.verticalAlignment = SWT.FILL;
        checkArea.setLayoutData(layoutData);

        // Second row: cancel / ok buttons
        GridData layoutData2 = new GridData();
        layoutData2.grabExcessHorizontalSpace = true;
        layoutData2.horizontalAlignment = SWT.FILL;
        buttons.setLayoutData(layoutData2);

        return composite;
    }

    private Composite createCheckArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        Composite messageArea = createMessageArea(composite);
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.verticalAlignment = SWT.FILL;
        messageArea.setLayoutData(layoutData);

        // Checkbox exists only when a label was set, and its initial state comes from checked.
        if (checkLabel != null) {
            Button button = new Button(composite, SWT.CHECK);
            ControlStyler.applyStyle(button);
            button.setText(checkLabel);
            button.setSelection(checked);
            // Keeps checked in step with the box so isChecked still works after the shell is gone.
            button.addListener(SWT.Selection, event -> checked = button.getSelection());

            GridData layoutData2 = new GridData();
            layoutData2.grabExcessHorizontalSpace = true;
            layoutData2.horizontalAlignment = SWT.FILL;
            button.setLayoutData(layoutData2);
        }

        composite.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0), DpiScaler.toPixels(4.0)));
        return composite;
    }

    private Composite createMessageArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        // Icon label is added only for WARNING or ERROR, and its presence decides the column count
        // set below.
        if (type != MessageType.NO) {
            Label icon = new Label(composite, SWT.NONE);
            ControlStyler.applyStyle(icon);
            icon.setImage(iconFor(type));

            GridData layoutData = new GridData();
            layoutData.grabExcessVerticalSpace = true;
            // Top-aligned so the icon stays beside the first line of a long wrapped message.
            layoutData.verticalAlignment = SWT.BEGINNING;
            icon.setLayoutData(layoutData);
        }

        Label label = new Label(composite, SWT.WRAP);
        ControlStyler.applyStyle(label);
        // Message font is scaled by the global UI scale; WRAP lets the text break within the width
        // chosen in show.
        label.setFont(FontCache.scaleFont(label.getFont(), UiMetrics.scale));
        label.setText(message);

        GridData layoutData2 = new GridData();
        layoutData2.grabExcessHorizontalSpace = true;
        layoutData2.horizontalAlignment = SWT.FILL;
        layoutData2.grabExcessVerticalSpace = true;
        layoutData2.verticalAlignment = SWT.FILL;
        label.setLayoutData(layoutData2);

        // One column per child: two with an icon, placing it left of the text, and one without.
        composite.setLayout(GridLayouts.newGridLayout(composite.getChildren().length, 0, 0, DpiScaler.toPixels(3.0)));
        return composite;
    }

    private Image iconFor(MessageType type) {
        switch (type) {
            case WARNING: return DialogUtils.loadIcon("icons8_error_yellow2.png", DpiScaler.toPixels(10.0), null, null);
            case ERROR  : return DialogUtils.loadIcon("icons8_error_red2.png", DpiScaler.toPixels(10.0), null, null);
            case NO     : return null;
            // Reached only by an enum constant that has no case above.
            default     : throw new IllegalArgumentException("icon = " + type);
        }
    }

    private Composite createButtons(Composite parent) {
        // Labels are laid out in the given order, pushed to the right by the filler label that
        // createLabelledButtons adds.
        ButtonRow buttons = ButtonBars.createLabelledButtons(parent, Arrays.asList(labels));
        if (index != -1) {
            Button button = buttons.buttons.get(index);
            button.setFocus();
            shell.setDefaultButton(button);
        }

        for (int i = 0; i < buttons.buttons.size(); i++) {
            // Copies the loop counter so each listener reports its own button's index; this local
            // hides the index field.
            final int index = i;
            buttons.buttons.get(i).addListener(SWT.Selection, event -> finish(index));
        }

        return buttons.composite;
    }

    //endregion

}
