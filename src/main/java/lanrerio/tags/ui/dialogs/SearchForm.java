package lanrerio.tags.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.SwtUtils;

/**
 * Modal form of labelled text fields with OK and Cancel.
 */
public class SearchForm extends Dialog {

    private String name = "";
    private String[] labels;
    private String[] values;
    private int width;
    private String[] result;

    public SearchForm(Shell parent) {
        super(parent);
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The field labels and their initial values (null for empty fields). */
    public void setFields(String[] labels, String[] values) {
        this.labels = labels;
        this.values = values;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** Shows the form and waits; returns the entered texts, or null on Cancel. */
    public String[] readValues() {
        Shell parent = getParent();
        Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        ControlStyler.applyStyle(shell);
        shell.setText(name);
        TextFormBuilder.createTextForm(shell, labels, values, null, true, texts -> {
            result = texts;
            shell.close();
        });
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
        return result;
    }
}
