package lanrerio.tags.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.strings.UiStrings;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.SwtUtils;

/**
 * Progress dialog: a title, a message and a Cancel button when a dismiss listener is set.
 * {@link #show()} returns at once; the dialog stays until {@link #confirm()}.
 */
public class SelectDialog extends Dialog {

    private String name = "";
    private Listener dismissListener;
    private Shell shell;
    private Label messageLabel;

    public SelectDialog(Shell parent) {
        super(parent);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDismissListener(Listener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /** Shows the given progress message. */
    public void setMessage(String message) {
        if (messageLabel != null && !messageLabel.isDisposed()) {
            messageLabel.setText(message);
        }
    }

    /** Closes the dialog. */
    public void close() {
        if (shell != null && !shell.isDisposed()) {
            shell.dispose();
        }
    }

    public void show() {
        Shell parent = getParent();
        shell = new Shell(parent, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
        ControlStyler.applyStyle(shell);
        shell.setText(name);
        shell.addListener(SWT.Close, event -> {
            event.doit = false;
            dismiss();
        });

        Composite composite = new Composite(shell, SWT.NONE);
        ControlStyler.applyStyle(composite);
        messageLabel = new Label(composite, SWT.NONE);
        ControlStyler.applyStyle(messageLabel);
        ProgressBar progressBar = new ProgressBar(composite, SWT.INDETERMINATE);
        messageLabel.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());
        progressBar.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());
        if (dismissListener != null) {
            Button cancelButton = new Button(composite, SWT.PUSH);
            ControlStyler.applyStyle(cancelButton);
            cancelButton.setText(UiStrings.cancelButton);
            cancelButton.addListener(SWT.Selection, event -> dismiss());
            cancelButton.setLayoutData(GridDataBuilder.create().setHorizontalAlignment(SWT.END).build());
        }
        composite.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(4.0), DpiScaler.toPixels(4.0), DpiScaler.toPixels(2.0)));
        shell.setLayout(GridLayouts.newSingleColumnLayout(0, 0, 0));
        composite.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build());

        int width = Math.min(DpiScaler.toPixels(90.0), parent.getSize().x);
        shell.setSize(shell.computeSize(width, SWT.DEFAULT));
        shell.setLocation(SwtUtils.getCenteredLocation(parent, shell));
        shell.open();
    }

    private void dismiss() {
        if (dismissListener != null) {
            dismissListener.handleEvent(new Event());
        }
    }
}
