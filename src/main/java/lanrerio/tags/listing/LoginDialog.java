/*
 * Modal subscription dialog that collects a login and a token and offers a buy-page link, a
 * Connect button and a status line. Values given through the setters before show() seed the
 * widgets. show() builds the form, wires the buttons, sizes and centres the shell, then blocks in
 * its own event loop until the shell is disposed. Each Connect click goes to the caller's
 * listener, which can read the live fields through getLogin() and getToken() and update the open
 * dialog with setStatus(), refreshStatus() and setReady().
 */
package lanrerio.tags.listing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import lanrerio.tags.AppConstants;
import lanrerio.util.FileOpener;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.SwtUtils;

public class LoginDialog extends Dialog {

    private String login;
    private String token;
    private String status;
    private Shell dialog;
    private Text loginField;
    private Text tokenField;
    private Link buyLink;
    private Button connectButton;
    private Label statusLabel;
    private Button closeButton;
    /**
     * Receives every Selection event of the Connect button; it must be set before the button is
     * first clicked, since bindListeners() calls it with no null check.
     */
    private Listener connectListener;

    public LoginDialog(Shell parent) {
        super(parent);
    }

    public void setLogin(String text) {
        this.login = text;
    }

    public void setToken(String text) {
        this.token = text;
    }

    public void setStatus(String text) {
        this.status = text;
    }

    public void setConnectListener(Listener listener) {
        this.connectListener = listener;
    }

    /**
     * Reads the text widget rather than the login field, so it reflects user edits but needs the
     * widgets that show() creates.
     */
    public String getLogin() {
        return loginField.getText();
    }

    public String getToken() {
        return tokenField.getText();
    }

    public void show() {
        Shell parent = getParent();

        int style = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
        this.dialog = new Shell(parent, style);
        ControlStyler.applyStyle(dialog);
        dialog.setText("Subscription");

        createForm(dialog);
        dialog.setLayout(new FillLayout());
        bindListeners();

        // The width is the scaled 100-unit width capped by the parent's current width: a scaled
        // width of 800 px under a 600 px wide parent gives 600. computeSize then picks the height
        // the content needs at that width.
        int width = Math.min(DpiScaler.toPixels(100.0), parent.getSize().x);
        dialog.setSize(dialog.computeSize(width, SWT.DEFAULT));
        dialog.setLocation(SwtUtils.getCenteredLocation(parent, dialog));

        // Blocks here, pumping the display's events, until the shell is disposed, for example by
        // the Close button, so the caller resumes only after the dialog is gone.
        dialog.open();
        Display display = parent.getDisplay();
        while (!dialog.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private void bindListeners() {
        buyLink.addListener(SWT.Selection, ev -> {
            try {
                FileOpener.openUrl(AppConstants.buyPageUrl());
            } catch (Exception e) {}
        });

        connectButton.addListener(SWT.Selection, ev -> connectListener.handleEvent(ev));

        // Shell.close disposes the shell unless a Close listener vetoes it, which ends the loop in
        // show().
        closeButton.addListener(SWT.Selection, ev -> dialog.close());
    }

    /**
     * Two-column grid: each label and field pair shares a row, while the buy row, the status line
     * and the Close button each span both columns. The fields are filled from login, token and
     * status, so the setters must have supplied non-null strings, as SWT's setText rejects null.
     */
    private Composite createForm(Composite parent) {
        Composite group = new Composite(parent, 0);
        ControlStyler.applyStyle(group);

        Label loginLabel = new Label(group, 0);
        ControlStyler.applyStyle(loginLabel);
        loginLabel.setText("Login:");
        this.loginField = new Text(group, SWT.SINGLE | SWT.BORDER);
        loginField.setText(login);

        Label tokenLabel = new Label(group, 0);
        ControlStyler.applyStyle(tokenLabel);
        tokenLabel.setText("Token:");
        this.tokenField = new Text(group, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
        ControlStyler.applyStyle(loginField);
        tokenField.setText(token);

        Composite buyRow = createBuyRow(group);

        this.statusLabel = new Label(group, 0);
        ControlStyler.applyStyle(statusLabel);
        statusLabel.setBackground(Colors.gray(255));
        refreshStatus();

        closeButton = new Button(group, SWT.PUSH);
        ControlStyler.applyStyle(closeButton);
        closeButton.setText("Close");
        // Close gets the initial focus and is the shell's default button, so pressing Enter
        // activates Close rather than Connect.
        closeButton.setFocus();
        dialog.setDefaultButton(closeButton);

        int borderWidth = DpiScaler.toPixels(2.0);
        group.setLayout(GridLayouts.newFullGridLayout(2, borderWidth, borderWidth, borderWidth, borderWidth));

        GridData loginLayout = new GridData();
        loginLayout.grabExcessHorizontalSpace = true;
        loginLayout.horizontalAlignment = SWT.FILL;
        loginField.setLayoutData(loginLayout);

        GridData tokenLayout = new GridData();
        tokenLayout.grabExcessHorizontalSpace = true;
        tokenLayout.horizontalAlignment = SWT.FILL;
        tokenField.setLayoutData(tokenLayout);

        GridData buttonLayout = new GridData();
        buttonLayout.horizontalSpan = 2;
        buttonLayout.grabExcessHorizontalSpace = true;
        buttonLayout.horizontalAlignment = SWT.FILL;
        buyRow.setLayoutData(buttonLayout);

        GridData statusLayout = new GridData();
        statusLayout.horizontalSpan = 2;
        statusLayout.grabExcessHorizontalSpace = true;
        statusLayout.horizontalAlignment = SWT.FILL;
        statusLabel.setLayoutData(statusLayout);

        GridData closeLayout = new GridData();
        closeLayout.horizontalSpan = 2;
        closeLayout.grabExcessHorizontalSpace = true;
        closeLayout.horizontalAlignment = SWT.END;
        closeButton.setLayoutData(closeLayout);

        return group;
    }

    /**
     * Copies the current status string into the label; call it after setStatus() to update an open
     * dialog, and only once show() has created the label.
     */
    public void refreshStatus() {
        statusLabel.setText(status);
    }

    /**
     * The link sits on the left, and the Connect button is pushed to the right edge by grabbing
     * the row's spare width.
     */
    private Composite createBuyRow(Composite parent) {
        Composite group = new Composite(parent, 0);
        ControlStyler.applyStyle(group);

        buyLink = new Link(group, 0);
        ControlStyler.applyStyle(buyLink);
        buyLink.setText("<a>Buy subscription</a>");

        connectButton = new Button(group, SWT.PUSH);
        ControlStyler.applyStyle(connectButton);
        setReady(true);

        group.setLayout(GridLayouts.newGridLayout(2, 0, 0, 0));
        GridData iconsLayout = new GridData();
        iconsLayout.grabExcessHorizontalSpace = true;
        iconsLayout.horizontalAlignment = SWT.END;
        connectButton.setLayoutData(iconsLayout);

        return group;
    }

    /**
     * Switches only the Connect caption between its idle and in-progress text; the button stays
     * enabled either way.
     */
    public void setReady(boolean ready) {
        if (ready) {
            connectButton.setText("    Connect    ");
        } else {
            connectButton.setText(" Connecting ");
        }
    }
}
