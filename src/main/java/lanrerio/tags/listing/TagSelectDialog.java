/*
 * Modal dialog that lists a tag tree with checkboxes and lets the user pick tags so that no picked
 * tag has a picked ancestor or descendant. setItems() must supply the tree before show(). show()
 * fills the canvas from the tree, sizes and centres the shell and blocks until the shell is
 * disposed. When the form closes with a non-null result, the selection becomes the sorted set of
 * checked tag ids; otherwise the earlier selection, empty at first, is kept.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import lanrerio.tags.TagHierarchy;
import lanrerio.tags.TagInfo;
import lanrerio.tags.dialogs.widgets.TextFormBuilder;
import lanrerio.tags.tree.TagCanvas;
import lanrerio.util.IntTree;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.SwtUtils;

public class TagSelectDialog extends Dialog {

    private String title = "Title";
    private IntTree<TagInfo> items;
    private Shell shell;
    private TagCanvas table;
    private Set<Integer> selection = new TreeSet<>();

    public TagSelectDialog(Shell parent) {
        super(parent);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(IntTree<TagInfo> items) {
        this.items = items;
    }

    public Set<Integer> getSelection() {
        return selection;
    }

    public void show() {
        Shell parent = getParent();
        this.shell = createShell(parent);

        int width = DpiScaler.toPixels(100.0);
        // The minimum width is the scaled 100 units, and pack() then grows the shell to the
        // content's preferred size.
        shell.setMinimumSize(width, SWT.DEFAULT);
        shell.pack();
        shell.setLocation(SwtUtils.getCenteredLocation(parent, shell));

        shell.open();
        Display display = parent.getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    private Shell createShell(Shell parent) {
        int style = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;

        Shell shell = new Shell(parent, style);
        shell.setText(title);

        TextFormBuilder.createWrapped(shell, this::createTable, createGridData(), this::onClosed);

        shell.setLayout(new FillLayout());
        return shell;
    }

    private Composite createTable(Composite parent) {
        table = new TagCanvas(parent);
        // -1 is the parent id of the tree's top-level tags.
        loadRows(-1);
        table.setIconsEnabled(false);

        // Reset the clicked tag's ancestors and descendants, then toggle the clicked tag
        table.addTagHandler(SWT.Selection, ev -> {
            int tagId = (int) ev.data;

            List<Integer> parents = TagHierarchy.ancestorsOf(items, tagId);
            parents.forEach(pid -> table.setChecked(pid, false));

            List<Integer> children = TagHierarchy.collectChildren(items, tagId, new ArrayList<>());
            children.forEach(pid -> table.setChecked(pid, false));

            // Because relatives are cleared first, checking a tag whose parent was checked leaves
            // only that tag checked, while clicking an already checked tag just unchecks it.
            boolean checked = table.isChecked(tagId);
            if (checked) {
                table.setChecked(tagId, false);
            } else {
                table.setChecked(tagId, true);
            }
        });

        return table;
    }

    /**
     * Depth-first: each tag is added under its parent and expanded before its own children load,
     * so a parent is always in the canvas before its children.
     */
    private void loadRows(int parentId) {
        for (TagInfo item : items.getChildValues(parentId)) {
            int id = item.id;
            String title = item.name;
            table.addTag(parentId, id, title);
            table.setExpanded(id, true);

            loadRows(id);
        }
    }

    private GridData createGridData() {
        GridData layout = new GridData();
        layout.grabExcessHorizontalSpace = true;
        layout.horizontalAlignment = SWT.FILL;
        return layout;
    }

    /**
     * Reads the checks from the canvas, so it has to run before shell.close() disposes the canvas.
     */
    private void onClosed(Boolean savePressed) {
        if (savePressed != null) {
            this.selection = items.keys().stream()
                    .filter(key -> table.isChecked(key))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        shell.close();
    }
}
