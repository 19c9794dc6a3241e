/*
 * Side panel that edits a ViewSettings model through a vertical tab list on the left and a stack
 * of two pages on the right, one for table options and one for preview options. A tab click stores
 * its index in model.current, swaps the visible page and notifies listeners of event type 537237.
 * Each control on a page writes its change straight into the model's option objects and then fires
 * event type 537238 through fireChanged(). Listeners therefore read the model rather than event
 * data, and the pages are built once and only swapped afterwards.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;

import lanrerio.tags.Column;
import lanrerio.tags.PreviewOptions;
import lanrerio.tags.TableOptions;
import lanrerio.tags.ViewMode;
import lanrerio.tags.ViewOption;
import lanrerio.tags.ViewSettings;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.Theme;
import lanrerio.util.Platform;
import lanrerio.util.Utils;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.FillLayoutBuilder;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.SelectionList;

public class TagFilterPanel extends Composite {

    private ViewSettings model;
    private SelectionList tabBar;
    private Composite pageHost;
    private Control tablePage;
    private Control previewPage;
    private StackLayout pageLayout;
    /**
     * The gap between a caption and its control inside one group; sectionSpacing is the larger gap
     * between whole groups on a page.
     */
    private int rowSpacing;
    private int sectionSpacing;

    public TagFilterPanel(Composite parent, ViewSettings model) {
        super(parent, 0);
        this.model = model;

        ControlStyler.applyStyle(this);

        this.rowSpacing = DpiScaler.toRoundedPixels(110, 4.0);
        this.sectionSpacing = DpiScaler.toRoundedPixels(110, 10.0);

        buildUi();
    }

    private void buildUi() {
        tabBar = new SelectionList(this);

        // Tabs follow the order of model.items, while pageForIndex() maps index 0 to the table
        // page and 1 to the preview page, so model.items must list the TABLE option first and the
        // PREVIEW option second.
        for (ViewOption opt : model.items) {
            addTabItem(tabBar, opt);
        }
        tabBar.setBackground(getBackground());
        tabBar.setMargin(DpiScaler.toRoundedPixels(110, 1.0));
        tabBar.setSelectedIndex(model.current);
        tabBar.addListener(SWT.Selection, ev -> {
            // A StackLayout shows a new topControl only after layout() runs, hence the explicit
            // relayout before the model is updated and listeners are told.
            showSelectedPage();
            pageHost.layout();
            model.current = tabBar.getSelectedIndex();
            notifyListeners(537237, new Event());
        });

        // pageLayout exists only once createPages() has run, so the first showSelectedPage() call
        // must come after it.
        pageHost = createPages(this);
        showSelectedPage();

        GridLayout layout = GridLayoutBuilder.create()
                .setNumColumns(2)
                .setMarginWidth(DpiScaler.toRoundedPixels(110, 3.0))
                .setMarginHeight(DpiScaler.toRoundedPixels(110, 3.0))
                .setHorizontalSpacing(DpiScaler.toRoundedPixels(110, 11.0))
                .build();
        setLayout(layout);

        GridData tabsLayout = GridDataBuilder.create()
                .setVerticalAlignment(SWT.BEGINNING)
                .build();
        tabBar.setLayoutData(tabsLayout);

        GridData pagesLayout = GridDataBuilder.create()
                .setGrabExcessVerticalSpace(true)
                .setVerticalAlignment(SWT.BEGINNING)
                .build();
        pageHost.setLayoutData(pagesLayout);
    }

    /**
     * Builds a plain and an active icon from the same image file, the active one with the extra
     * 1.15 argument, and picks the caption by view mode; any mode other than TABLE or PREVIEW
     * throws.
     */
    private void addTabItem(SelectionList tabs, ViewOption item) {
        int size = Theme.fontSizeLarge;
        int color = Theme.colorHeader;

        if (item.mode == ViewMode.TABLE) {
            Image normalImg = DialogUtils.loadImage("icons8_table.png", size, color, null);
            Image activeImg = DialogUtils.loadImage("icons8_table.png", size, color, 1.15d);
            tabs.addItem(normalImg, activeImg, UiStrings.tableViewLabel);
        } else if (item.mode == ViewMode.PREVIEW) {
            Image normalImg = DialogUtils.loadImage("icons8_small_preview.png", size, color, null);
            Image activeImg = DialogUtils.loadImage("icons8_small_preview.png", size, color, 1.15d);
            tabs.addItem(normalImg, activeImg, UiStrings.previewViewLabel);
        } else {
            throw new IllegalArgumentException("Illegal value: " + item.mode);
        }
    }

    private void showSelectedPage() {
        pageLayout.topControl = pageForIndex(tabBar.getSelectedIndex());
    }

    /**
     * Any index other than 0 or 1 throws IllegalArgumentException.
     */
    private Control pageForIndex(int index) {
        if (index == 0) {
            return tablePage;
        } else if (index == 1) {
            return previewPage;
        } else {
            throw new IllegalArgumentException();
        }
    }

    private Composite createPages(Composite parent) {
        Composite host = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(host);

        tablePage = createTableSection(host, model.getTable());
        previewPage = createFlagSection(host, model.getPreview());

        pageLayout = new StackLayout();
        host.setLayout(pageLayout);
        return host;
    }

    /**
     * The outer RowLayout lets the inner grid keep its preferred size. The inner single column
     * stacks the size slider, the captioned column list and the last-tag-only checkbox, separated
     * by sectionSpacing.
     */
    private Control createTableSection(Composite parent, TableOptions opts) {
        Composite container = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(container);
        container.setLayout(createRowLayout());

        Composite inner = new Composite(container, SWT.NONE);
        ControlStyler.applyStyle(inner);
        inner.setLayout(GridLayoutBuilder.create()
                .setNumColumns(1)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setVerticalSpacing(sectionSpacing)
                .build());

        createSliderRow(inner, opts);

        Composite group = new Composite(inner, SWT.NONE);
        ControlStyler.applyStyle(group);
        group.setLayout(GridLayoutBuilder.create()
                .setNumColumns(1)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setVerticalSpacing(rowSpacing)
                .build());

        Label listLabel = new Label(group, SWT.NONE);
        ControlStyler.applyStyle(listLabel);
        listLabel.setText(UiStrings.columnsLabel);

        TagGroup list = createItemList(group, opts);
        GridData listLayout = GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .build();
        list.setLayoutData(listLayout);

        createCheckbox(inner, opts);

        return container;
    }

    private Layout createRowLayout() {
        RowLayout layout = new RowLayout();
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginBottom = 0;
        return layout;
    }

    /**
     * Typed as ViewOption so both pages share it, each editing the size field of its own options
     * object.
     */
    private Composite createSliderRow(Composite parent, ViewOption opts) {
        Composite group = new Composite(parent, SWT.NONE);

        GridLayout layout = GridLayoutBuilder.create()
                .setNumColumns(1)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setVerticalSpacing(rowSpacing)
                .build();
        group.setLayout(layout);

        Label label = new Label(group, SWT.NONE);
        ControlStyler.applyStyle(label);
        label.setText(UiStrings.sizeSettingLabel);

        Composite wrapper = new Composite(group, SWT.BORDER);
        FillLayout wrapperLayout = FillLayoutBuilder.create().build();
        wrapper.setLayout(wrapperLayout);

        // Fixed scaled width of 30 units; the height is pinned to 3 scaled units on Windows only
        // and left to the slider's preferred height elsewhere.
        GridData wrapperLayoutData = GridDataBuilder.create()
                .setWidthHint(DpiScaler.toPixels(30.0))
                .setHeightHint(Platform.isWindows() ? DpiScaler.toPixels(3.0) : SWT.DEFAULT)
                .build();
        wrapper.setLayoutData(wrapperLayoutData);

        Slider slider = new Slider(wrapper, SWT.HORIZONTAL);
        // The arguments are selection, minimum 0, maximum 3, thumb 1, increment 1 and page
        // increment 1. SWT lets the selection run from minimum to maximum minus thumb, so the
        // slider offers the sizes 0, 1 and 2.
        slider.setValues(opts.size, 0, 3, 1, 1, 1);
        slider.addListener(SWT.Selection, ev -> {
            int value = slider.getSelection();
            // The model is written, and the change fired, only when the slider value differs from
            // the stored size.
            if (value != opts.size) {
                opts.size = value;
                fireChanged();
            }
        });

        return group;
    }

    private void fireChanged() {
        notifyListeners(537238, new Event());
    }

    /**
     * Fills the tag group with one entry per column: labelled by title, checked by visibility, and
     * with true as the third TagSpec argument. Either of the two tag group events rebuilds the
     * column list from the group's current entries.
     */
    private TagGroup createItemList(Composite parent, TableOptions opts) {
        TagGroup tags = new TagGroup(parent);
        tags.setItems(toTagSpecs(opts.columns), new ArrayList<>());

        Listener handler = ev -> {
            List<TagSpec> items = tags.getItems();
            // toColumns() is evaluated before Utils.replaceContents runs, so widths are looked up
            // in the column list as it was before this edit.
            Utils.replaceContents(opts.columns, toColumns(items, opts.columns));
            fireChanged();
        };
        tags.addListener(537233, handler);
        tags.addListener(537235, handler);

        return tags;
    }

    private List<TagSpec> toTagSpecs(List<Column> columns) {
        List<TagSpec> result = new ArrayList<>();
        for (Column column : columns) {
            TagSpec e = new TagSpec(titleForId(column.columnId), column.visible, true);
            result.add(e);
        }
        return result;
    }

    private String titleForId(int id) {
        switch (id) {
            case 1:
                return UiStrings.nameFilterLabel;
            case 2:
                return UiStrings.tagsLabel;
            case 3:
                return UiStrings.dateLabel;
            case 4:
                return UiStrings.otherLabel;
            default:
                throw new IllegalArgumentException("id = " + id);
        }
    }

    /**
     * Keeps the tag group's order, so reordering entries reorders the columns. Visibility comes
     * from each entry's selected flag, and width is carried over from the old column with the same
     * id. Every id must exist in originalItems, since findItem() returns null otherwise.
     */
    private List<Column> toColumns(List<TagSpec> items, List<Column> originalItems) {
        List<Column> result = new ArrayList<>();
        for (TagSpec e : items) {
            Column item = new Column();
            item.columnId = idForTitle(e.label);
            item.visible = e.selected;
            item.width = findItem(originalItems, item.columnId).width;
            result.add(item);
        }
        return result;
    }

    /**
     * Compares by reference, not with equals(), so it recognises only the exact string objects
     * titleForId() put into the TagSpecs. For example, the tags caption maps back to 2 only while
     * it is the UiStrings.tagsLabel instance.
     */
    private int idForTitle(String title) {
        if (title == UiStrings.nameFilterLabel) {
            return 1;
        }
        if (title == UiStrings.tagsLabel) {
            return 2;
        }
        if (title == UiStrings.dateLabel) {
            return 3;
        }
        if (title == UiStrings.otherLabel) {
            return 4;
        }
        throw new IllegalArgumentException("title = " + title);
    }

    private Column findItem(List<Column> items, int id) {
        for (Column item : items) {
            if (item.columnId == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shared by both pages through ViewOption; each instance toggles tagLastOnly on the options
     * object it was given.
     */
    private Button createCheckbox(Composite parent, ViewOption opts) {
        Button button = new Button(parent, SWT.CHECK);
        ControlStyler.applyStyle(button);
        button.setText(UiStrings.showLastTagOnlyLabel);
        button.setSelection(opts.tagLastOnly);
        button.addListener(SWT.Selection, ev -> {
            opts.tagLastOnly = button.getSelection();
            fireChanged();
        });
        return button;
    }

    /**
     * Two-column grid: the size slider row spans both columns, the four field checkboxes stack in
     * the first column, and the last-tag-only checkbox sits top-aligned in the second, indented by
     * sectionSpacing.
     */
    private Control createFlagSection(Composite parent, PreviewOptions opts) {
        Composite container = new Composite(parent, SWT.NONE);
        ControlStyler.applyStyle(container);
        container.setLayout(createRowLayout());

        Composite inner = new Composite(container, SWT.NONE);
        ControlStyler.applyStyle(inner);
        inner.setLayout(GridLayoutBuilder.create()
                .setNumColumns(2)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setVerticalSpacing(sectionSpacing)
                .build());

        Composite sizeRow = createSliderRow(inner, opts);
        GridData sizeRowLayout = GridDataBuilder.create()
                .setHorizontalSpan(2)
                .build();
        sizeRow.setLayoutData(sizeRowLayout);

        Composite group = new Composite(inner, SWT.NONE);
        ControlStyler.applyStyle(group);

        GridLayout groupLayout = GridLayoutBuilder.create()
                .setNumColumns(1)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setVerticalSpacing(rowSpacing)
                .build();
        group.setLayout(groupLayout);

        // Each checkbox mirrors one show flag of the preview options and fires a change on every
        // toggle.
        Button b1 = new Button(group, SWT.CHECK);
        ControlStyler.applyStyle(b1);
        b1.setText(UiStrings.nameFilterLabel);
        b1.setSelection(opts.showName);
        b1.addListener(SWT.Selection, ev -> {
            opts.showName = b1.getSelection();
            fireChanged();
        });

        Button b2 = new Button(group, SWT.CHECK);
        ControlStyler.applyStyle(b2);
        b2.setText(UiStrings.tagsLabel);
        b2.setSelection(opts.showTags);
        b2.addListener(SWT.Selection, ev -> {
            opts.showTags = b2.getSelection();
            fireChanged();
        });

        Button b3 = new Button(group, SWT.CHECK);
        ControlStyler.applyStyle(b3);
        b3.setText(UiStrings.dateLabel);
        b3.setSelection(opts.showDate);
        b3.addListener(SWT.Selection, ev -> {
            opts.showDate = b3.getSelection();
            fireChanged();
        });

        Button b4 = new Button(group, SWT.CHECK);
        ControlStyler.applyStyle(b4);
        b4.setText(UiStrings.otherLabel);
        b4.setSelection(opts.showOther);
        b4.addListener(SWT.Selection, ev -> {
            opts.showOther = b4.getSelection();
            fireChanged();
        });

        Button showHistory = createCheckbox(inner, opts);
        GridData historyLayout = GridDataBuilder.create()
                .setVerticalAlignment(SWT.BEGINNING)
                .setHorizontalIndent(sectionSpacing)
                .build();
        showHistory.setLayoutData(historyLayout);

        return container;
    }
}
