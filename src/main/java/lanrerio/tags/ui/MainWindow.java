/*
 * Owns the SWT display and main shell and runs the window's life cycle: registerHandlers links
 * each request tag type to a dialog handler, open builds and shows the shell, runEventLoop
 * dispatches events until the shell is disposed, and dispose releases the display.
 * registerHandlers has to come before any close request, because the close check reads the exit
 * guard it sets. Pages are stacked in one content area, where showPage puts a new page on top and
 * removePage falls back to the last remaining child. The handlers in the package read the display
 * and shell fields directly.
 */
package lanrerio.tags.ui;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.ContentKind;
import lanrerio.tags.listing.CallbackComposite;
import lanrerio.tags.model.ActionTag;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.model.SearchTag;
import lanrerio.tags.model.StringListTag;
import lanrerio.tags.model.TagGroup;
import lanrerio.tags.model.TextTag;
import lanrerio.tags.model.TripleTag;
import lanrerio.tags.viewer.ImageViewer;
import lanrerio.util.Platform;
import lanrerio.util.Utils;
import lanrerio.widgets.ControlFactory;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.SwtUtils;
import lanrerio.widgets.TwoPaneLayout;

public class MainWindow {
    private Logger log = Logger.getLogger("lanrerio.tags");
    /**
     * Set by registerHandlers; while it reports open, a close request closes only it and not the
     * window.
     */
    private ImageViewer exitGuard;

    /**
     * Package-visible so handlers can build dialogs on them; MessageBoxHandler creates them itself
     * when a message box is shown before open.
     */
    Display display;
    Shell shell;

    private Composite contentArea;
    /**
     * Shows one child of contentArea at a time, the one held in topControl.
     */
    private StackLayout pageLayout;
    private Clipboard clipboard;

    public void registerHandlers(DialogPresenter dialogPresenter) {
        // Also keeps the presenter's details binder as the exit guard that confirmClose checks.
        exitGuard = dialogPresenter.getDetailsBinder();
        dialogPresenter.registerHandler(DetailTag.className, new MessageBoxHandler(this));
        dialogPresenter.registerHandler(TripleTag.className, new DirectoryDialogHandler(this));
        dialogPresenter.registerHandler(TextTag.className, new FileDialogHandler(this));
        dialogPresenter.registerHandler(StringListTag.className, new InputDialogHandler(this));
        dialogPresenter.registerHandler(CallbackTag.className, new PanelBinder(this));
        dialogPresenter.registerHandler(SearchTag.className, new TextRowBinder(this));
        dialogPresenter.registerHandler(TagGroup.className, new ErrorFieldBinder(this));
        dialogPresenter.registerHandler(ActionTag.className, new ConfirmBinder(this));
    }

    public void open() {
        display = new Display();

        shell = new Shell(display);
        // runInit comes before applyStyle so that the theme values and the background it sets on
        // ControlStyler are in place when the shell is styled.
        runInit();
        ControlStyler.applyStyle(shell);

        shell.setImage(DialogUtils.loadIcon("app_icon.png", 64, null, null));
        shell.setLayout(new TwoPaneLayout());

        createContentArea();

        clipboard = new Clipboard(display);

        installShortcuts();
        installCloseListener();

        // Bounds are set before open, so the shell first appears centered at 80% by 85% of the
        // primary monitor's client area.
        Rectangle initialBounds = computeWindowBounds();
        shell.setBounds(initialBounds);
        shell.open();
        shell.forceActive();

        log.info("SWT version = " + SwtUtils.getSwtVersionInfo());
        log.info("shell size = " + initialBounds.width + "x" + initialBounds.height);
        log.info("DPIUtil.getDeviceZoom() = " + DPIUtil.getDeviceZoom());
        log.info("swt.autoScale = " + System.getProperty("swt.autoScale"));
    }

    /**
     * Package-visible so MessageBoxHandler can run the same theme setup when it creates a shell
     * before open.
     */
    final void runInit() {
        Theme.initialize();
        ControlStyler.setBackground(Theme.colorLightGray);
    }

    private void createContentArea() {
        contentArea = new Composite(shell, SWT.NONE);
        pageLayout = new StackLayout();
        contentArea.setLayout(pageLayout);
    }

    private void installShortcuts() {
        // filter event before it being processed by the system
        display.addFilter(SWT.KeyDown, event -> {
            // Ctrl+Alt+E throws, which tests the application's error handling; the exception
            // leaves the filter during event dispatch.
            if ((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.ALT) != 0) {
                if (event.keyCode == 'e') {
                    throw new RuntimeException("Application error test shortcut pressed");
                }
            }
        });

        display.addFilter(SWT.KeyDown, event -> {
            if ((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.ALT) != 0) {
                // Ctrl+Alt+G logs the request and calls Utils.collectGarbage.
                if (event.keyCode == 'g') {
                    log.info("Run GC shortcut pressed");
                    Utils.collectGarbage();
                }
            }
        });
    }

    private void installCloseListener() {
        // Setting doit to false cancels the close and keeps the window open.
        shell.addListener(SWT.Close, event -> event.doit = confirmClose());
    }

    private boolean confirmClose() {
        // When the exit guard is open, the first close request only closes it; a later request
        // then lets the window close.
        if (exitGuard.isOpen()) {
            exitGuard.close();
            return false;
        }

        return true;
    }

    private Rectangle computeWindowBounds() {
        // Example: a 1920x1040 client area at 0,0 gives width 1536, height 884, x 192 and y 78.
        Rectangle bounds = display.getPrimaryMonitor().getClientArea();
        int width = Math.round(0.8f * bounds.width);
        int height = Math.round(0.85f * bounds.height);
        return new Rectangle(bounds.x + (bounds.width - width) / 2, bounds.y + (bounds.height - height) / 2, width, height);
    }

    public void runEventLoop() {
        // Sleeps while no event is pending and ends once the shell is disposed, after which
        // dispose should be called.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    public void dispose() {
        // Releases the display created in open or by MessageBoxHandler.
        display.dispose();
    }

    public void activate() {
        shell.forceActive();
    }

    public void setTitle(String title) {
        shell.setText(title);
    }

    public void runAsync(Runnable operation) {
        // asyncExec queues the runnable for the UI thread and returns at once, while runSync waits
        // until it has run.
        display.asyncExec(operation);
    }

    public void runSync(Runnable operation) {
        display.syncExec(operation);
    }

    public void copyToClipboard(Object data, ContentKind type) {
        // Replaces the clipboard contents with one item. For File, the data must be in the form
        // FileTransfer accepts, a String array of paths.
        clipboard.setContents(new Object[] { data }, new Transfer[] { toTransfer(type) });
    }

    private Transfer toTransfer(ContentKind type) {
        switch (type) {
            case File:
                return FileTransfer.getInstance();
            case Text:
                return TextTransfer.getInstance();
            default:
                // Any ContentKind other than File and Text is rejected.
                throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }

    public void showPage(ControlFactory factory) {
        // The factory builds the page as a child of contentArea and it goes on top, while earlier
        // pages stay as hidden children.
        Control page = factory.create(contentArea);
        pageLayout.topControl = page;
        contentArea.layout();
    }

    public void removePage(Control samePage) {
        // topControl has to move off the page before that page is disposed. The fallback is the
        // most recently created child other than this page.
        pageLayout.topControl = findFallbackPage(samePage);
        contentArea.layout();
        samePage.dispose();

        // On macOS the new top page is cast to CallbackComposite and its callback runs, so pages
        // there must be of that type and at least one must remain.
        if (Platform.isMac()) {
            ((CallbackComposite)pageLayout.topControl).runCallback();
        }
    }

    // returns the last child that is not the given control
    private Control findFallbackPage(Control upper) {
        // Scans from the newest child back to the oldest, and returns null when the given control
        // is the only child.
        Control[] controls = contentArea.getChildren();

        for (int i = controls.length - 1; i >= 0; i--) {
            Control control = controls[i];
            if (control != upper) {
                return control;
            }
        }

        return null;
    }

    public Clipboard getClipboard() {
        return clipboard;
    }
}
