/*
 * Builds and drives the main tag browsing window in SWT: a toolbar, a scrollable left pane with a
 * tag tree and a check grid, a right pane with a tag canvas over the item table, a status label
 * and an optional detail pane. bindActions must run first: it takes the controller and window from
 * the presenter, resets state and registers one handler per message class, each handler holding
 * this view. createUi then builds the widgets through the page factory given to the window, starts
 * disabled, and wires listeners, the drag source and the drop target. User actions become tag
 * objects passed to controller.execute, often guarded by controller.isEnabled. The view and sort
 * settings, the cut-marked tag index and the detail host are shared state that listeners, menus
 * and handlers read and change.
 */
package lanrerio.tags.listing;

import java.awt.Robot;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.URLTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import lanrerio.paths.PathUtils;
import lanrerio.tags.Item;
import lanrerio.tags.ItemData;
import lanrerio.tags.SortKey;
import lanrerio.tags.SortOrder;
import lanrerio.tags.SortSettings;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TitledEntry;
import lanrerio.tags.ViewMode;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ViewSettings;
import lanrerio.tags.items.*;
import lanrerio.tags.items.TextTag;
import lanrerio.tags.bridge.TagController;
import lanrerio.tags.model.BaseTag;
import lanrerio.tags.model.CountTag;
import lanrerio.tags.model.FilterTag;
import lanrerio.tags.model.FlagChangeTag;
import lanrerio.tags.model.FlagOnlyTag;
import lanrerio.tags.model.FlagTag;
import lanrerio.tags.model.HeaderTag;
import lanrerio.tags.model.IdsTag;
import lanrerio.tags.model.IndexTag;
import lanrerio.tags.model.ItemInfoTag;
import lanrerio.tags.model.ItemTag;
import lanrerio.tags.model.LabelTag;
import lanrerio.tags.model.ListTag;
import lanrerio.tags.model.MasksTag;
import lanrerio.tags.model.ModeTag;
import lanrerio.tags.model.NameTag;
import lanrerio.tags.model.PairTag;
import lanrerio.tags.model.PathTag;
import lanrerio.tags.model.ResetTag;
import lanrerio.tags.model.SelectionTag;
import lanrerio.tags.model.TagNode;
import lanrerio.tags.model.TitleTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogPresenter;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.MainWindow;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.scroll.ResizableColumns;
import lanrerio.tags.scroll.RowHandler;
import lanrerio.tags.ui.listing.table.TableView;
import lanrerio.tags.tree.TagCanvas2;
import lanrerio.util.Platform;
import lanrerio.util.ValueHolder;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlFactory;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.MouseEvent;
import lanrerio.widgets.UiComponent;

/**
 * Main view of the Tags application: toolbar, tag tree, check grid,
 * tag canvas, item table and status bar.
 */
public class TagListingView {

    // ── Controller / binding references ─────────────────────────────────────

    /** Receives the user actions sent from this view. */
    TagController controller;

    /** Window that hosts the view contents. */
    MainWindow mainWindow;

    // ── SWT widget handles ──────────────────────────────────────────────────

    private Display display;

    /**
     * Taken from the page composite in createUi; every popup menu built here is parented to it.
     */
    Shell shell;

    /** Root content Composite (created in createRoot). */
    private Composite contentArea;

    /** The toolbar panel (created in createToolbarArea). */
    TagPanel tagPanel;

    /** Overlay for the view-options and sort popups. */
    private PopupOverlay popupOverlay;

    /** The main item table. */
    TableView tableView;

    /** Status bar label at the bottom of the window. */
    Label statusLabel;

    /** Detail-mode host composite, set while a detail view is shown. */
    private Composite detailHost;

    /** Scroller + content for the left tag tree panel. */
    private ScrolledComposite scroller;
    /**
     * Content of the scroller; updateScrollSize measures it to set the scroller's minimum size.
     */
    private Composite scrollContent;

    /** Tag tree canvas. */
    TagCanvas2 tagTree;

    /** Category check-label grid. */
    CheckGrid checkGrid;

    /** Right pane that hosts tagCanvas and tableView. */
    Composite rightPane;

    /** Tag canvas above the item table. */
    TagCanvas tagCanvas;

    /** Tag branches whose titles become the check grid labels. */
    List<List<TitledEntry>> tagLists;

    /** Item icon rules passed to the table. */
    List<ItemData> iconRules;

    /** Date format of the item rows. */
    String dateFormat;

    // ── Internal state fields ───────────────────────────────────────────────

    /**
     * Index of the tag marked by the cut action, -1 when none.
     */
    int activeTag;

    /**
     * Whether the exclude action is offered in the tag menu.
     */
    boolean editable;

    /**
     * Current view settings; null until set.
     */
    ViewSettings viewSettings;

    /**
     * Current sort settings; null until set.
     */
    SortSettings sortSettings;

    /** Folder of the web link preview images of the database (PathTag.previewFolder). */
    java.nio.file.Path previewFolder;

    /**
     * Whether the main controls are enabled.
     */
    boolean active = false;

    /**
     * Cleared to false by resetState.
     */
    boolean pendingReload = false;

    /**
     * Binds every message type to its handler on the given presenter.
     */
    public void bindActions(DialogPresenter presenter) {
        // The controller and window must be set before createUi, which uses mainWindow to show the
        // page and sends every listener action to controller.
        controller = presenter.getModel();
        mainWindow = presenter.getBinder();

        // Resets state before any handler is registered, so a handler never sees values left from
        // an earlier binding.
        resetState();

        // Each handler is keyed by the message class name and gets this view, so incoming messages
        // update the view through its package-visible fields and methods.
        presenter.registerHandler(FilterTag.className, new FilterTagHandler(this));
        presenter.registerHandler(FlagTag.className, new FlagTagHandler(this));
        presenter.registerHandler(ResetTag.className, new ResetTagHandler(this));
        presenter.registerHandler(PathTag.className, new PathTagHandler(this));
        presenter.registerHandler(SelectionTag.className, new SelectionTagHandler(this));
        presenter.registerHandler(ListTag.className, new ListTagHandler(this));
        presenter.registerHandler(MasksTag.className, new MasksTagHandler(this));
        presenter.registerHandler(NameTag.className, new NameTagHandler(this));
        presenter.registerHandler(FlagChangeTag.className, new FlagChangeTagHandler(this));
        presenter.registerHandler(ModeTag.className, new ModeTagHandler(this));
        presenter.registerHandler(FlagOnlyTag.className, new FlagOnlyTagHandler(this));
        presenter.registerHandler(CountTag.className, new CountTagHandler(this));
        presenter.registerHandler(PairTag.className, new PairTagHandler(this));
        presenter.registerHandler(ItemTag.className, new ItemTagHandler(this));
        presenter.registerHandler(TitleTag.className, new TitleTagHandler(this));
        presenter.registerHandler(TagNode.className, new TagNodeHandler(this));
        presenter.registerHandler(LabelTag.className, new LabelTagHandler(this));
        presenter.registerHandler(HeaderTag.className, new HeaderTagHandler(this));
        presenter.registerHandler(IdsTag.className, new IdsTagHandler(this));
        presenter.registerHandler(IndexTag.className, new IndexTagHandler(this));
        presenter.registerHandler(ItemInfoTag.className, new ItemInfoTagHandler(this));
    }

    /**
     * Resets view-local state to its initial values.
     */
    final void resetState() {
        // -1 means no tag is marked by the cut action; clearSelection and setActiveTag keep this
        // rule.
        activeTag = -1;
        editable = true;
        viewSettings = null;
        sortSettings = null;
        active = false;
        pendingReload = false;
    }

    /**
     * Builds the window contents, registers the listeners and starts in the
     * inactive state.
     */
    final void createUi() {
        // The toolbar and popup overlay must exist before the page factory runs, since
        // createToolbarArea uses tagPanel.
        tagPanel = new TagPanel();
        popupOverlay = new PopupOverlay();

        // The factory records the display and shell and builds the whole widget tree; the root it
        // returns becomes contentArea, which showDetail and hideDetail later relayout.
        mainWindow.showPage(sourceComposite -> {
            display = sourceComposite.getDisplay();
            shell = sourceComposite.getShell();
            contentArea = createRoot(sourceComposite);
            return contentArea;
        });

        // setActive touches tagTree and checkGrid, so it relies on the page factory having created
        // them.
        setActive(false);

        // Listeners, drag source and drop target all reference widgets built by the page factory,
        // so they are set up only after it.
        registerListeners();
        setupDragSource();
        setupDropTarget();
    }

    // ── Enabled state ─────────────────────────────────────────────────────

    final void setActive(boolean enabled) {
        // The flag is stored before widgets are toggled; only the toolbar controls, tag tree and
        // check grid are enabled or disabled here, not the table.
        active = enabled;
        tagPanel.setControlsEnabled(enabled);
        tagTree.setEnabled(enabled);
        checkGrid.setEnabled(enabled);
        // When disabled, the window title falls back to the application name; enabling leaves the
        // title untouched for other code to set.
        if (!active) {
            mainWindow.setTitle(UiStrings.appName);
        }
    }

    // ── createRoot -- root layout composer ────────────────────────────────

    private Composite createRoot(Composite parentComposite) {
        // The root's callback redraws the tag tree and the check grid, so both fields must already
        // be assigned when it fires.
        CallbackComposite root = new CallbackComposite(parentComposite, SWT.NONE);
        // Captures the fields, not their values, so the current tree and grid are redrawn each
        // time.
        root.setCallback(() -> {
            tagTree.redraw();
            checkGrid.redraw();
        });

        ControlStyler.applyStyle(root);

        // Children are created in grid order: toolbar, split pane, then status label; showDetail
        // appends its pane after the status label.
        Composite toolbar = createToolbarArea(root);
        Composite splitPane = createSplitArea(root);
        statusLabel = new Label(root, SWT.NONE);
        ControlStyler.applyStyle(statusLabel);
        // One column: the toolbar and status label fill the width, and only the split pane also
        // grabs extra height.
        root.setLayout(GridLayouts.newSingleColumnLayout(Theme.unitLarge, Theme.unitLarge, Theme.unitMedium / 2));
        final GridData gridData_c_1 = new GridData();
        gridData_c_1.grabExcessHorizontalSpace = true;
        gridData_c_1.horizontalAlignment = SWT.FILL;
        toolbar.setLayoutData(gridData_c_1);
        final GridData gridData_c_2 = new GridData();
        gridData_c_2.grabExcessHorizontalSpace = true;
        gridData_c_2.horizontalAlignment = SWT.FILL;
        gridData_c_2.grabExcessVerticalSpace = true;
        gridData_c_2.verticalAlignment = SWT.FILL;
        splitPane.setLayoutData(gridData_c_2);
        final GridData gridData_c_3 = new GridData();
        gridData_c_3.grabExcessHorizontalSpace = true;
        gridData_c_3.horizontalAlignment = SWT.FILL;
        statusLabel.setLayoutData(gridData_c_3);
        return root;
    }

    // ── Toolbar area ──────────────────────────────────────────────────────

    private Composite createToolbarArea(Composite parent) {
        // Both update calls run while viewSettings and sortSettings may still be null, which is
        // why each falls back to a default.
        Composite composite = tagPanel.create(parent);
        // With no view settings the mode button shows the table mode.
        updateModeButton();
        updateSortButton();

        return composite;
    }

    // ── Split pane ────────────────────────────────────────────────────────

    private Composite createSplitArea(Composite parent) {
        // The scroller is created first, so it is the left child of the sash and the right pane
        // sits beside it.
        final SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
        ControlStyler.applyStyle(sashForm);

        scroller = createScroller(sashForm);
        rightPane = createRightPane(sashForm);

        sashForm.setLayout(new FillLayout());
        // Weights 1 and 3 give the left pane a quarter of the width, e.g. 200 of 800 pixels.
        sashForm.setWeights(new int[]{1, 3});
        sashForm.setSashWidth(DpiScaler.toRoundedPixels(110, 5.0));
        return sashForm;
    }

    // ── Left scroll pane (tag tree) ───────────────────────────────────────

    private ScrolledComposite createScroller(Composite sashForm) {
        // Only vertical scrolling is allowed; the width always follows the sash.
        final ScrolledComposite scroller = new ScrolledComposite(sashForm, SWT.VERTICAL);
        ControlStyler.applyStyle(scroller);

        // The tag pane is built before the scroller knows its content, and the scroller owns it as
        // a child.
        scrollContent = createTagPane(scroller);
        scroller.setContent(scrollContent);
        // Expanding both ways makes the content fill the viewport; the minimum size from
        // updateScrollSize decides when a vertical bar appears.
        scroller.setExpandVertical(true);
        scroller.setExpandHorizontal(true);
        // The resize listener gets this view so it can recompute the scroll size when the left
        // pane changes size.
        scroller.addControlListener(new ResizeListener(this));
        return scroller;
    }

    /**
     * Stacks the tag tree, a title header and the check grid in one column, each filling the width
     * at its natural height.
     */
    private Composite createTagPane(Composite scroller) {
        Composite tagPane = new Composite(scroller, SWT.NONE);
        tagPane.setBackground(Theme.colorPrimary);

        tagTree = new TagCanvas2(tagPane);
        // When tree or grid sends event type 234, the scroll size is recomputed so the scroller
        // tracks their new height.
        tagTree.setTagListener(234, event -> updateScrollSize());
        Control header = createHeader(tagPane);
        checkGrid = createCheckGrid(tagPane);
        // The same recomputation is attached to the grid's cells.
        checkGrid.setCellHandler(234, event -> updateScrollSize());

        // Zero margins and spacing keep the three parts flush against each other on the primary
        // color background.
        tagPane.setLayout(GridLayouts.newSingleColumnLayout(0, 0, 0));
        final GridData gridData_tree = new GridData();
        gridData_tree.grabExcessHorizontalSpace = true;
        gridData_tree.horizontalAlignment = SWT.FILL;
        tagTree.setLayoutData(gridData_tree);
        final GridData gridData_header = new GridData();
        gridData_header.grabExcessHorizontalSpace = true;
        gridData_header.horizontalAlignment = SWT.FILL;
        header.setLayoutData(gridData_header);
        final GridData gridData_grid = new GridData();
        gridData_grid.grabExcessHorizontalSpace = true;
        gridData_grid.horizontalAlignment = SWT.FILL;
        checkGrid.setLayoutData(gridData_grid);
        return tagPane;
    }

    /**
     * Wraps one styled label in a composite with the primary background; the label's height is
     * fixed by the medium theme unit.
     */
    private Control createHeader(Composite tagPane) {
        Composite header = new Composite(tagPane, SWT.NONE);
        header.setBackground(Theme.colorPrimary);
        Label title = new Label(header, SWT.NONE);
        ControlStyler.applyStyle(title);
        header.setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toRoundedPixels(117, 12.0),0,0));
        final GridData gridData_title = new GridData();
        gridData_title.grabExcessHorizontalSpace = true;
        gridData_title.horizontalAlignment = SWT.FILL;
        gridData_title.heightHint = Theme.unitMedium;
        title.setLayoutData(gridData_title);
        return header;
    }

    /**
     * Requires tagLists to be set before createUi; a null list would fail in the loop below.
     */
    private CheckGrid createCheckGrid(Composite tagPane) {
        CheckGrid checkGrid = new CheckGrid(tagPane);
        List<String[]> labelLists = new ArrayList<>();
        // Each branch becomes one label array in branch order, e.g. branches [[A, B], [C]] give
        // arrays {A, B} and {C}.
        for (List<TitledEntry> branch : tagLists) {
            int size = branch.size();
            String[] labels = new String[size];
            for (int i = 0; i < size; i++) {
                labels[i] = branch.get(i).title;
            }
            labelLists.add(labels);
        }
        // The grid gets labels only, so its selection values line up with the branch and entry
        // order of tagLists.
        checkGrid.setLabels(labelLists);
        return checkGrid;
    }

    /**
     * Measures the content at the scroller's current width with free height, so wrapped or
     * expanded content yields the real height that the vertical scroll bar needs.
     */
    final void updateScrollSize() {
        Rectangle clientArea = scroller.getClientArea();
        // If the content is shorter than the viewport, the expanded scroller still fills it; if
        // taller, the scroll bar covers the difference.
        scroller.setMinSize(scrollContent.computeSize(clientArea.width, SWT.DEFAULT));
        scrollContent.requestLayout();
        tagTree.redraw();
    }

    // ── Right pane (tag canvas + item table) ──────────────────────────────

    private Composite createRightPane(Composite sashForm) {
        // One column: the tag canvas at its natural height above the table, which takes all
        // remaining space.
        final Composite pane = new Composite(sashForm, SWT.NONE);
        ControlStyler.applyStyle(pane);

        // The canvas is created before the table so it sits above it in the column.
        tagCanvas = new TagCanvas(pane);
        tableView = createTable(pane);
        pane.setLayout(GridLayouts.newSingleColumnLayout(0, 0, Theme.unitMedium));
        final GridData gridData_graph = new GridData();
        gridData_graph.grabExcessHorizontalSpace = true;
        gridData_graph.horizontalAlignment = SWT.FILL;
        tagCanvas.setLayoutData(gridData_graph);
        final GridData gridData_table = new GridData();
        gridData_table.grabExcessHorizontalSpace = true;
        gridData_table.horizontalAlignment = SWT.FILL;
        gridData_table.grabExcessVerticalSpace = true;
        gridData_table.verticalAlignment = SWT.FILL;
        // Layout data goes on the table's container, the control that is actually a child of this
        // pane.
        tableView.getContainer().setLayoutData(gridData_table);
        return pane;
    }

    /**
     * iconRules and dateFormat must be set before createUi because they are read once here.
     */
    private TableView createTable(Composite pane) {
        TableView table = new TableView(pane);
        table.setRowHandler(createRowHandler());
        table.setIconRules(iconRules);
        table.setDateFormat(dateFormat);
        return table;
    }

    /**
     * The row adapter holds this view, so the table reads its rows through this class.
     */
    private RowHandler createRowHandler() {
        return new DataAdapter(this);
    }

    // ── registerListeners ─────────────────────────────────────────────────

    /**
     * Registers the listeners on the toolbar, tag tree, check grid, tag canvas
     * and item table.
     */
    private void registerListeners() {
        // ── Top-bar buttons ────────────────────────────────────────────
        tagPanel.menuButton.addListener(SWT.Selection, event -> {
            // A fresh menu is built on each click, so enablement from controller.isEnabled
            // reflects the state at that moment.
            Menu mainMenu = createMainMenu();
            showMenu(tagPanel.menuButton, mainMenu);
        });

        tagPanel.viewButton.addListener(SWT.Selection, event -> toggleOptionsPopup());

        tagPanel.sortButton.addListener(SWT.Selection, event -> toggleDatePopup());

        // The home button sends its tag without checking controller.isEnabled.
        tagPanel.homeButton.addListener(SWT.Selection, event -> controller.execute(new StubTag()));

        // The toggle state is read after the click, so the sent value is the button's new state.
        tagPanel.tagsButton.addListener(SWT.Selection, event -> {
            boolean armed = tagPanel.tagsButton.isSelected();
            controller.execute(new ToggleTag(armed));
        });

        // Every text change sends the whole current text, not the change alone.
        tagPanel.searchField.addListener(SWT.Modify, event -> controller.execute(new TextTag(tagPanel.searchField.getText())));

        // ── Tag-tree canvas ────────────────────────────────────────────
        tagTree.setTagListener(234, event -> {
            // Event data carries the tag index; the tree's expanded state is read after the click
            // and sent with it.
            int index = (Integer) event.data;
            boolean visible = tagTree.isTagExpanded(index);
            controller.execute(new SwitchTag(index, visible));
        });

        // Context menu on the tree: the event point is mapped into tree coordinates, then used to
        // find both a tag and a slot.
        tagTree.setTagListener(SWT.MenuDetect, event -> {
            Point screen = display.map(null, tagTree, new Point(((MouseEvent) event).x, ((MouseEvent) event).y));
            int rawIndex = tagTree.getTagAt(screen);
            ValueHolder<Integer> slotIndex = tagTree.findTagAt(screen);
            // Indices below -1 never open a menu.
            if (rawIndex < -1) {
                return;
            }
            // -1 with no slot means the click hit neither a tag nor a slot; otherwise
            // createItemMenu falls back to the slot value when the index is -1.
            if (rawIndex == -1 && slotIndex == null) {
                return;
            }
            // Building the menu happens after both guards, so slot is never null when the index is
            // -1.
            Menu itemMenu = createItemMenu(rawIndex, slotIndex);
            itemMenu.setLocation(((MouseEvent) event).x, ((MouseEvent) event).y);
            itemMenu.setVisible(true);
            // Run the event loop until the menu closes.
            while (!itemMenu.isDisposed() && itemMenu.isVisible()) {
                // The loop pumps events until the menu hides, keeping this listener blocked until
                // a menu action has run.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            // The menu is disposed right after use since a new one is built on each open.
            itemMenu.dispose();
            // Repaints the table selection after the menu closes, because a menu action may have
            // changed what the selected rows show.
            tableView.getView().getComponent().refreshSelection();
        });

        // A plain click sends an item condition for an unhighlighted tag and a zone condition with
        // false for a highlighted one; the tag canvas sends zone conditions with true.
        tagTree.setTagListener(SWT.Selection, event -> {
            int index = (Integer) event.data;
            TagCondition condition = conditionFor(index);
            // Highlight state is read before sending, so the result depends on the tree state at
            // click time.
            if (!tagTree.isTagHighlighted(index)) {
                controller.execute(new lanrerio.tags.items.ItemTag(condition));
            } else {
                controller.execute(new ZoneTag(condition, false));
            }
        });

        // ── Category grid ──────────────────────────────────────────────
        checkGrid.addListener(SWT.Selection, event -> controller.execute(new MaskTag(checkGrid.getValues())));

        // ── Tag canvas ─────────────────────────────────────────────────
        tagCanvas.addListener(SWT.Selection, event -> {
            // Canvas clicks use the same index to condition mapping as the tree.
            int index = (Integer) event.data;
            controller.execute(new ZoneTag(conditionFor(index), true));
        });

        // ── Item table ─────────────────────────────────────────────────
        tableView.addTableListener(237, event -> {
            // The selection menu opens only when at least one row is selected; an empty selection
            // ignores event type 237.
            List<Integer> selected = tableView.getView().getSelectedRows();
            if (!selected.isEmpty()) {
                UiComponent table = tableView.getView().getComponent();
                // The event point is converted from the table component to the root control and
                // then to display coordinates, which setLocation expects.
                Point relative = table.toRootPoint(new Point(((MouseEvent) event).x, ((MouseEvent) event).y));
                Point screen = table.getRootControl().toDisplay(relative);
                Menu selMenu = createSelectionMenu(toDriveIds(selected));
                selMenu.setLocation(screen);
                selMenu.setVisible(true);
                while (!selMenu.isDisposed() && selMenu.isVisible()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
                selMenu.dispose();
            }
        });

        // Event type 238 sends a selection tag for the selected drive ids only when the controller
        // enables it.
        tableView.addTableListener(238, event -> {
            List<Integer> selected = tableView.getView().getSelectedRows();
            if (!selected.isEmpty()) {
                WidgetTag selectData = new WidgetTag(toDriveIds(selected));
                if (controller.isEnabled(selectData)) {
                    controller.execute(selectData);
                }
            }
        });

        tableView.addTableListener(SWT.KeyDown, event -> {
            // Equals and minus keys step the row size up or down within 0 to 2.
            if (DialogUtils.isEqualsKey(event)) {
                changeViewSize(1);
            } else if (DialogUtils.isMinusKey(event)) {
                changeViewSize(-1);
            } else if (event.keyCode == 'v' && DialogUtils.hasModifier(event)) {
                // Modifier plus v cycles the view options: with three options and current 2,
                // current becomes 3, which is not below 3, so it wraps to 0.
                viewSettings.current++;
                if (viewSettings.current >= viewSettings.items.size()) {
                    viewSettings.current = 0;
                }
                // The table gets the whole new option before the mode button is updated to match
                // it.
                tableView.setViewOption(viewSettings.getCurrent());
                updateModeButton();
                refreshView();
            } else if (event.character == SWT.ESC) {
                // Escape removes the cut mark from the tag tree, not the table selection.
                clearSelection();
            }
        });

        tableView.addTableListener(637233, event -> {
            ((ResizableColumns) tableView.getView()).applyColumnWidths(viewSettings.getTable());
            // After the column widths from the table settings are applied, the current option is
            // pushed to the table again.
            tableView.updateViewOption(viewSettings.getCurrent());
            refreshView();
        });
    }

    /**
     * Clamps the new size into 0..2: size 2 with delta 1 gives min(3, 2) = 2, so nothing changes;
     * size 1 with delta -1 gives 0 and updates the table.
     */
    private void changeViewSize(int delta) {
        ViewOption current = viewSettings.getCurrent();
        int candidate = Math.min(Math.max(current.size + delta, 0), 2);
        // Skips the table update when clamping leaves the size unchanged.
        if (candidate != current.size) {
            current.size = candidate;
            tableView.updateViewOption(current);
            refreshView();
        }
    }

    // ── Menu factories ────────────────────────────────────────────────────

    private Menu createMainMenu() {
        // Builder with false for its second argument; the selection and tag menus use true.
        MenuBuilder builder = MenuBuilder.create(controller, false)
        .addOption(UiStrings.reloadDatabaseAction, new lanrerio.tags.items.IndexTag())
        .addOption(UiStrings.openDatabaseAction, new HashTag())
        .addSubmenu(UiStrings.moreDatabaseAction, MenuBuilder.create(controller, false)
        .addOption(UiStrings.newDatabaseAction, new GapTag())
        .addEnabledOption(UiStrings.importOldDatabaseAction, new lanrerio.tags.items.FlagTag())
        .addEnabledOption(UiStrings.createSnapshotAction, new JumpTag())
        .addOption(UiStrings.closeDatabaseAction, new EdgeTag()))
        .addSeparator()
        .addItem(new QueueTag())
        .addItem(new NodeTag())
        .addSeparator()
        .addOption(UiStrings.newNoteAction, new MarkTag())
        .addSeparator()
        .addOption(UiStrings.settingsTitle, new OffsetTag())
        .addSeparator();
        // When the update tag is enabled the entry gets an image and runs its action directly;
        // otherwise it is added as a plain option.
        if (controller.isEnabled(new lanrerio.tags.items.PathTag())) {
            builder.addActionWithImage(UiStrings.updateAppAction, DialogUtils.loadImage("awt_dot.png", Theme.fontSizeTitle,null,null), true, () -> controller.execute(new lanrerio.tags.items.PathTag()));
        } else {
            builder.addOption(UiStrings.updateAppAction, new lanrerio.tags.items.PathTag());
        }
        builder.addOption(UiStrings.helpAction, new BlankTag())
        .addOption(UiStrings.subscriptionAction, new ProbeTag())
        .addSeparator()
        .addOption(UiStrings.aboutAction, new KeyTag())
        .addOption(UiStrings.exitMenuAction, new lanrerio.tags.items.LabelTag());
        // The builder fills a new popup menu parented to the shell; the caller shows and disposes
        // it.
        return builder.populate(new Menu(shell, SWT.POP_UP));
    }

    /**
     * Places the menu just below the anchor, runs a modal event loop while it is visible, then
     * disposes it.
     */
    private void showMenu(Control anchor, Menu menu) {
        // The point at the anchor's bottom left corner is converted to display coordinates.
        Point pos = anchor.toDisplay(new Point(0, anchor.getSize().y));
        // The medium and small gaps are added to leave space between the button and the menu.
        pos.y += Theme.gapMedium + Theme.gapSmall;
        menu.setLocation(pos);
        // On Linux the pointer is moved to the menu corner before the menu is shown.
        if (Platform.isLinux()) {
            // Move the pointer to the menu position.
            try {
                // Any exception from the robot is ignored, so the menu still opens if the pointer
                // cannot be moved.
                new Robot().mouseMove(pos.x, pos.y);
            } catch (Exception ignored) {
            }
        }
        menu.setVisible(true);
        // Run the event loop until the menu closes.
        while (!menu.isDisposed() && menu.isVisible()) {
            // Sleeping when no event is pending keeps the loop from spinning while the menu is
            // open.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        menu.dispose();
    }

    /**
     * Toggles the popup: a second click on the view button hides it instead of opening another.
     */
    private void toggleOptionsPopup() {
        if (!popupOverlay.isShowing()) {
            popupOverlay.show(tagPanel.viewButton, this::createOptionsPanel, event -> {});
        } else {
            popupOverlay.hide();
        }
    }

    /**
     * Called by the overlay to build the options panel on viewSettings; the panel changes those
     * settings in place.
     */
    private Control createOptionsPanel(Composite parent) {
        TagFilterPanel panel = new TagFilterPanel(parent, viewSettings);
        // After a mode change the button is updated, then the table gets the new option and the
        // selection is repainted.
        panel.addListener(537237, event -> {
            updateModeButton();
            reloadSelection();
            refreshView();
        });
        // Other option changes push the current option to the table without touching the mode
        // button.
        panel.addListener(537238, event -> {
            tableView.updateViewOption(viewSettings.getCurrent());
            refreshView();
        });
        return panel;
    }

    private void refreshView() {
    }

    /**
     * Falls back to the table mode while viewSettings is null, as it is during createUi.
     */
    final void updateModeButton() {
        ViewMode mode = viewSettings != null ? viewSettings.getCurrent().mode : ViewMode.TABLE;
        tagPanel.setViewMode(mode);
    }

    /**
     * Same toggle as the options popup, anchored to the sort button.
     */
    private void toggleDatePopup() {
        if (!popupOverlay.isShowing()) {
            popupOverlay.show(tagPanel.sortButton, this::createDatePanel, event -> {});
        } else {
            popupOverlay.hide();
        }
    }

    /**
     * Requires sortSettings to be set; the bar starts at the current sort index.
     */
    private Control createDatePanel(Composite parent) {
        final SortOrderBar mainComposite = new SortOrderBar(parent, sortSettings.getItems(), sortSettings.getCurrentIndex());
        // A chosen order is stored in sortSettings, shown on the button, then a unit tag is sent
        // to the controller.
        mainComposite.addListener(537239, event -> {
            SortOrder order = (SortOrder) event.data;
            sortSettings.setSortOrder(order);
            updateSortButton();
            controller.execute(new UnitTag());
        });
        return mainComposite;
    }

    final void updateSortButton() {
        // Default shown before sort settings exist: date added with false as the second argument.
        SortOrder order = sortSettings != null ? sortSettings.getSortOrder() : new SortOrder(SortKey.DATE_ADDED, false);
        tagPanel.setSortOrder(order);
    }

    /**
     * Applies the current view option to the table and repaints the selection only when rows are
     * selected.
     */
    private void reloadSelection() {
        tableView.setViewOption(viewSettings.getCurrent());
        if (!tableView.getView().getSelectedRows().isEmpty()) {
            tableView.getView().getComponent().refreshSelection();
        }
    }

    // ── Context menus ─────────────────────────────────────────────────────

    private Menu createItemMenu(int tagIndex, ValueHolder<Integer> slot) {
        // Menu target: the clicked tag index, or the slot value when the click hit no tag.
        int target = tagIndex != -1 ? tagIndex : slot.value;
        // Builder with true for its second argument; each action below is enabled by its boolean.
        MenuBuilder builder = MenuBuilder.create(controller, true);
        // Exclude needs a real tag and the editable flag; the condition comes from conditionFor
        // and is then turned into its excluded form.
        builder.addAction(UiStrings.excludeAction, tagIndex != -1 && editable, () -> {
            TagCondition condition = conditionFor(tagIndex).asExcluded();
            controller.execute(new lanrerio.tags.items.ItemTag(condition));
        });
        builder.addSeparator();
        // New is always enabled and sends the target, so it works for a tag or a slot; the cut
        // mark is cleared first.
        builder.addAction(UiStrings.newAction, true, () -> {
            clearSelection();
            controller.execute(new WordTag(target));
        });
        // Delete and edit need a real tag, and both clear the cut mark before sending.
        builder.addAction(UiStrings.deleteAction, tagIndex != -1, () -> {
            clearSelection();
            controller.execute(new OrderTag(tagIndex));
        });
        builder.addAction(UiStrings.editAction, tagIndex != -1, () -> {
            clearSelection();
            controller.execute(new NumberTag(tagIndex));
        });
        // Cut is offered only for a tag that is not already marked; deselect only for the marked
        // tag itself.
        builder.addAction(UiStrings.cutAction, tagIndex != -1 && tagIndex != activeTag, () -> setActiveTag(tagIndex));
        builder.addAction(UiStrings.deselectAction, activeTag != -1 && tagIndex == activeTag, () -> clearSelection());
        // Paste is enabled by the controller, given the marked tag (possibly -1) and the target.
        builder.addAction(UiStrings.pasteAction, controller.isEnabled(new lanrerio.tags.items.PairTag(activeTag, target)), () -> controller.execute(new lanrerio.tags.items.PairTag(activeTag, target)));
        builder.addSeparator();
        // Adding to items needs a tag and a non-empty table selection; selected rows are read
        // again when the action runs.
        builder.addAction(UiStrings.addToItemsAction, tagIndex != -1 && !tableView.getView().getSelectedRows().isEmpty(), () -> {
            List<Integer> drives = toDriveIds(tableView.getView().getSelectedRows());
            controller.execute(new CountedTag(drives, tagIndex));
        });
        // Built fresh each time, so every enablement reflects the state when the menu opens.
        return builder.populate(new Menu(shell, SWT.POP_UP));
    }

    /**
     * Moving the cut mark: with tag 3 marked and tag 7 cut, clearSelection unmarks 3, then 7 is
     * marked and activeTag becomes 7.
     */
    private void setActiveTag(int tagIndex) {
        // Cutting the already marked tag changes nothing.
        if (tagIndex != activeTag) {
            clearSelection();
            tagTree.setTagMarked(tagIndex, true);
            activeTag = tagIndex;
        }
    }

    /**
     * Removes the cut mark and resets activeTag to -1.
     */
    final void clearSelection() {
        // The tree is asked first whether the index still exists, so a stale index is dropped
        // without unmarking anything.
        if (activeTag != -1 && tagTree.hasTag(activeTag)) {
            tagTree.setTagMarked(activeTag, false);
        }
        activeTag = -1;
    }

    /**
     * Every action gets the same drive id list, built once from the selection when the menu opens.
     */
    private Menu createSelectionMenu(List<Integer> driveIds) {
        return MenuBuilder.create(controller, true)
        .addOption(UiStrings.viewAction, new EntryTag(driveIds))
        .addItem(new XmlTag(driveIds))
        .addItem(new ZipTag(driveIds))
        .addOption(UiStrings.selectItemTagsAction, new YardTag(driveIds))
        .addOption(UiStrings.openFileUrlAction, new AltTag(driveIds))
        .addOption(UiStrings.showPropertiesAction, new OptionTag(driveIds))
        .addSeparator()
        .addSubmenu(UiStrings.copyToClipboardAction, MenuBuilder.create(controller, true)
        .addOption(UiStrings.fileNameLabel, new XrefTag(driveIds))
        .addOption(UiStrings.filePathLabel, new AnchorTag(driveIds))
        .addOption(UiStrings.fileUrlLabel, new FrameTag(driveIds))
        .addOption(UiStrings.fileCommentLabel, new CursorTag(driveIds))
        .addOption(UiStrings.webLinkTitleLabel, new GridTag(driveIds))
        .addOption(UiStrings.webLinkUrlLabel, new lanrerio.tags.items.HeaderTag(driveIds))
        .addOption(UiStrings.fileLabel, new DeltaTag(driveIds))
        .addOption(UiStrings.toFolderAction, new BasicTag(driveIds)))
        .addOption(UiStrings.pasteFileAction, pasteFileFromClipboard())
        .addSeparator()
        .addOption(UiStrings.refreshPreviewAction, new YieldTag(driveIds))
        .addSeparator()
        .addOption(UiStrings.changeTagsAction, new ArrowTag(driveIds))
        .addOption(UiStrings.removeTagsAction, new ChoiceTag(driveIds))
        .addSeparator()
        .addOption(UiStrings.editMenuAction, new MatchTag(driveIds))
        .addSubmenu(UiStrings.moveAction, MenuBuilder.create(controller, true)
        .addOption(UiStrings.toVaultAction, new BinTag(driveIds))
        .addOption(UiStrings.fromVaultAction, new PlainTag(driveIds))
        .addOption(UiStrings.toAnotherDriveAction, new SliceTag(driveIds))
        .addOption(UiStrings.toFolderAction, new TokenTag(driveIds)))
        .addOption(UiStrings.deleteMenuAction, new IconTag(driveIds))
        .addSeparator()
        .addSubmenu(UiStrings.findLostAction, MenuBuilder.create(controller, true)
        .addOption(UiStrings.fileMenuAction, new QuotaTag(driveIds))
        .addOption(UiStrings.filesInFolderAction, new RouteTag(driveIds)))
        .populate(new Menu(shell, SWT.POP_UP));
    }

    /**
     * Maps selected row indices to drive ids in selection order; rows sharing a drive id give
     * repeated ids.
     */
    private List<Integer> toDriveIds(List<Integer> rowIndices) {
        // Collected into an ArrayList, so callers get a list they can change.
        return itemsFor(rowIndices).stream().map(item -> item.driveId).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Looks rows up in the table's current item list; an index out of its range throws
     * IndexOutOfBoundsException.
     */
    private List<Item> itemsFor(List<Integer> rowIndices) {
        List<Item> items = tableView.getView().getItems();
        // Order follows rowIndices, not table order.
        return rowIndices.stream().map(items::get).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Reads the file list when the menu is built, not when the entry is chosen, so the paste tag
     * holds the clipboard contents at menu time.
     */
    private TrailTag pasteFileFromClipboard() {
        String[] paths = (String[]) mainWindow.getClipboard().getContents(FileTransfer.getInstance());
        // No files on the clipboard give an empty array, so the tag is still built with an empty
        // path list.
        if (paths == null) {
            paths = new String[0];
        }
        return new TrailTag(PathUtils.toPaths(Arrays.asList(paths)));
    }

    // ── Drag & drop ───────────────────────────────────────────────────────

    private void setupDragSource() {
        // Drags start from the table's canvas and allow only copying.
        final DragSource source = new DragSource(tableView.getContainer().getCanvas(), DND.DROP_COPY);
        // The drag offers file, text and URL forms; the listener gets this view to supply the
        // data.
        source.setTransfer(FileTransfer.getInstance(), TextTransfer.getInstance(), URLTransfer.getInstance());
        source.addDragListener(new TableDragListener(this));
    }

    private void setupDropTarget() {
        // The table container accepts copy, move, link and default drops.
        final DropTarget target = new DropTarget(tableView.getContainer(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
        // Only URL and file data are accepted; the drop listener gets this view.
        target.setTransfer(URLTransfer.getInstance(), FileTransfer.getInstance());
        target.addDropListener(new TableDropListener(this));
    }

    // ── Public surface ────────────────────────────────────────────────────

    /**
     * Items currently shown in the table.
     */
    public List<Item> getItems() {
        // Returns the list the table view holds, so it reflects the table's current rows.
        return tableView.getView().getItems();
    }

    /**
     * Refresh the currently selected row(s).
     */
    public void refreshRows() {
        // Repaints the selected rows without changing the selection.
        tableView.getView().getComponent().refreshSelection();
    }

    /**
     * Select a single item by drive id.
     */
    public void selectItem(int driveId) {
        // Finds the rows whose drive id matches; if none does, get(0) throws
        // IndexOutOfBoundsException.
        List<Integer> rowIndices = indicesOf(tableView.getView().getItems(), Arrays.asList(driveId));
        // The first matching row is scrolled into view, while all matching rows are selected.
        tableView.showRow(rowIndices.get(0));
        tableView.getView().setSelectedRows(rowIndices);
    }

    /**
     * Returns the indices, in table order, of every item whose drive id is in driveIds; e.g. items
     * with ids [4, 9, 4] and driveIds [4] give [0, 2].
     */
    List<Integer> indicesOf(List<Item> items, List<Integer> driveIds) {
        // A set gives constant-time lookups and makes duplicate ids in driveIds count once.
        Set<Integer> ids = new HashSet<>(driveIds);
        List<Integer> indices = new ArrayList<>();
        // Empty items or empty driveIds give an empty list.
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (ids.contains(items.get(i).driveId)) {
                indices.add(i);
            }
        }
        return indices;
    }

    // ── Tag-from-index helper ─────────────────────────────────────────────

    private TagCondition conditionFor(int tagIndex) {
        // Zero or positive indices map straight to a tag condition, e.g. 5 gives
        // TagCondition.of(5).
        if (tagIndex >= 0) {
            return TagCondition.of(tagIndex);
        }
        // Negative indices are mapped through TagHierarchy.tagIdOfOther and then marked as the
        // other form of that condition.
        return TagCondition.of(TagHierarchy.tagIdOfOther(tagIndex)).asOther();
    }

    // ── Color utilities ───────────────────────────────────────────────────

    Color toColor(RGB rgb) {
        // Null passes through as null; other values come from the shared Colors lookup.
        if (rgb == null) {
            return null;
        }
        return Colors.getColor(rgb);
    }

    /**
     * Parses three space-separated integers, e.g. "12 34 56" gives RGB(12, 34, 56); null gives
     * null.
     */
    RGB parseRgb(String text) {
        if (text == null) {
            return null;
        }
        // Splitting on single spaces means double spaces produce empty parts, which then fail to
        // parse.
        String[] parts = text.split(" ");
        // Fewer than three parts throw ArrayIndexOutOfBoundsException, a non-number throws
        // NumberFormatException, and parts after the third are ignored.
        return new RGB(
        Integer.valueOf(parts[0]), Integer.valueOf(parts[1]), Integer.valueOf(parts[2])
        );
    }

    /**
     * Inverse of parseRgb: RGB(12, 34, 56) gives "12 34 56", which parses back to the same value.
     */
    String formatRgb(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        return rgb.red + " " + rgb.green + " " + rgb.blue;
    }

    // ── Detail pane ───────────────────────────────────────────────────────

    /**
     * Shows the detail host with a titled header plus the supplied content,
     * hiding the status label.
     */
    final void showDetail(String title, ControlFactory contentFactory) {
        // Only one detail pane exists at a time; a previous one is disposed before the new one is
        // built.
        if (detailHost != null && !detailHost.isDisposed()) {
            detailHost.dispose();
        }
        // The pane is a new last child of the root, below the status label, which is then excluded
        // and hidden.
        detailHost = createDetailPane(contentArea, title, contentFactory);
        final GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        detailHost.setLayoutData(gridData);
        ((GridData) statusLabel.getLayoutData()).exclude = true;
        // Setting exclude on the label's grid data stops the layout from reserving space for it,
        // and layout() applies the change.
        statusLabel.setVisible(false);
        contentArea.layout();
    }

    /**
     * Builds a bordered column with a titled header above the content from the factory, both
     * filling the width.
     */
    private Composite createDetailPane(Composite parent, String title, ControlFactory contentFactory) {
        final Composite pane = new Composite(parent, SWT.BORDER);
        Control header = createDetailHeader(pane, title);
        // The factory must create its control as a child of the pane passed in, since that control
        // gets the pane's grid data.
        Control contentControl = contentFactory.create(pane);
        // The layout is set after the children exist; zero margins keep header and content flush.
        pane.setLayout(GridLayouts.newSingleColumnLayout(0, 0, 0));
        final GridData gridData_detail = new GridData();
        gridData_detail.grabExcessHorizontalSpace = true;
        gridData_detail.horizontalAlignment = SWT.FILL;
        header.setLayoutData(gridData_detail);
        final GridData gridData_detail2 = new GridData();
        gridData_detail2.grabExcessHorizontalSpace = true;
        gridData_detail2.horizontalAlignment = SWT.FILL;
        contentControl.setLayoutData(gridData_detail2);
        return pane;
    }

    /**
     * The gray background is forced onto the label as well, so the whole header strip is one
     * color.
     */
    private Control createDetailHeader(Composite parent, String title) {
        Composite header = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(header);
        header.setBackground(Theme.colorGray);
        // INHERIT_FORCE makes children draw the parent's background.
        header.setBackgroundMode(SWT.INHERIT_FORCE);
        final Label label = new Label(header, SWT.NONE);
        ControlStyler.applyStyle(label);
        label.setText(title);
        final FillLayout fillLayout = new FillLayout();
        fillLayout.marginWidth = Theme.unitSmall;
        fillLayout.marginHeight = Theme.unitSmall;
        header.setLayout(fillLayout);
        return header;
    }

    /**
     * Requires a prior showDetail; reverses it by disposing the pane and bringing the status label
     * back into the layout.
     */
    final void hideDetail() {
        // detailHost keeps pointing at the disposed pane; showDetail checks isDisposed before
        // disposing again.
        detailHost.dispose();
        ((GridData) statusLabel.getLayoutData()).exclude = false;
        // The status label is shown again only after exclude is cleared, then layout() gives it
        // its row back.
        statusLabel.setVisible(true);
        contentArea.layout();
    }

    /**
     * Closes the detail pane of a panel request: OK or Cancel, then the request's action.
     */
    final void finishDetail(BaseTag tag, boolean confirmed) {
        // The confirmation flag is stored on the tag before its action runs, so the action can
        // tell OK from Cancel.
        tag.enabled = confirmed;
        // The pane is removed before the action runs, so the action sees the normal layout.
        hideDetail();
        // Runs the request's action, whether confirmed or not.
        tag.onAction.run();
    }
}
