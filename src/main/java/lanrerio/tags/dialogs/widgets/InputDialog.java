/*
 * Shows a modal dialog with a single-selection list above an OK/Cancel row and reports which entry
 * was chosen. Callers set the title, the items and an optional preselected index, then call show.
 * show blocks in its own event loop until the shell is disposed. getResult then gives the chosen
 * index, or -1 for Cancel. OK stays disabled until an entry is selected, either by the user or
 * through setSelectedIndex.
 */
package lanrerio.tags.dialogs.widgets;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.SwtUtils;

public class InputDialog extends Dialog {

    public InputDialog(Shell parent) {
        super(parent);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    private String title;

    public void setItems(List<String> items) {
        this.items = items;
    }
    private List<String> items;

    public void setSelectedIndex(int index) {
        this.index = index;
    }
    /**
     * -1 means nothing is preselected; any other value makes updateButtons select that entry and
     * leave OK enabled and focused.
     */
    private int index = -1;

    public void show() {
        Shell parent = getParent();

        // Assigned before createContent and updateButtons because focusOkButton sets the default
        // button on this shell.
        dialogShell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        ControlStyler.applyStyle(dialogShell);
        dialogShell.setText(title);
        createContent(dialogShell);
        dialogShell.setLayout(new FillLayout());
        // Runs after createContent because it needs both list and okButton to exist.
        updateButtons();

        // Width is 90 scaled units, capped at the parent's width; the height then comes from the
        // content laid out at that width.
        int width = Math.min(DpiScaler.toPixels(90.0), parent.getSize().x);
        dialogShell.setSize(dialogShell.computeSize(width, SWT.DEFAULT));

        dialogShell.setLocation(SwtUtils.getCenteredLocation(parent, dialogShell));
        dialogShell.open();

        Display display = parent.getDisplay();
        // Nested event loop keeps show blocking until an OK or Cancel click closes the shell.
        while (!dialogShell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }
    private Shell dialogShell;

    public int getResult() {
        return result;
    }
    /**
     * Starts at -1 and changes only on an OK or Cancel click, so closing a first show from the
     * window trim leaves it at -1.
     */
    private int result = -1;

    //region create

    private Composite createContent(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(composite);

        Control list = createList(composite);
        Composite buttons = createButtonArea(composite);

        composite.setLayout(GridLayoutBuilder.create()
                .setNumColumns(1)
                .setMarginWidth(DpiScaler.toPixels(2.0))
                .setMarginHeight(DpiScaler.toPixels(2.0))
                .setVerticalSpacing(DpiScaler.toPixels(4.0))
                .build());

        list.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .setGrabExcessVerticalSpace(true)
                .setVerticalAlignment(SWT.FILL)
                .build());

        // Second row: cancel / ok buttons
        buttons.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());

        return composite;
    }

    private Control createList(Composite parent) {
        list = new org.eclipse.swt.widgets.List(parent, SWT.SINGLE);
        // Items must be set before show; the list keeps their order, so result indices match the
        // items list.
        for (String item : items) {
            list.add(item);
        }

        // Any selection enables OK and makes it the focused default button, so Enter then
        // confirms.
        list.addListener(SWT.Selection, event -> {
            okButton.setEnabled(true);
            focusOkButton();
        });

        return list;
    }
    private org.eclipse.swt.widgets.List list;

    private void focusOkButton() {
        okButton.setFocus();
        dialogShell.setDefaultButton(okButton);
    }

    private Composite createButtonArea(Composite parent) {
        ButtonRow buttons = ButtonBars.yesNoButtons(parent);
        // yesNoButtons keeps index 0 as OK and index 1 as Cancel on every platform.
        okButton = buttons.buttons.get(0);
        cancelButton = buttons.buttons.get(1);

        okButton.addListener(SWT.Selection, event -> {
            // Read at click time from the list, whose order matches the items passed in.
            result = list.getSelectionIndex();
            dialogShell.close();
        });

        cancelButton.addListener(SWT.Selection, event -> {
            result = -1;
            dialogShell.close();
        });

        return buttons.composite;
    }
    private Button okButton;
    private Button cancelButton;

    private void updateButtons() {
        if (index != -1) {
            list.setSelection(index);
            focusOkButton();
        } else {
            okButton.setEnabled(false);
        }
    }

    //endregion

}
