/*
 * Collects menu entries in order and later turns them into SWT menu items. Each add method asks
 * the ActionDispatcher at add time whether an action is enabled, and addItem also takes the
 * action's label from it. With hideDisabled, a disabled entry is dropped at once; otherwise it is
 * kept and shown greyed out. populate() first drops redundant separators, then creates push,
 * cascade or separator items and fills each nested builder into its own drop-down menu.
 */
package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import lanrerio.actions.ActionDispatcher;
import lanrerio.actions.ActionRequest;

public class MenuBuilder {

    private ActionDispatcher source;
    private boolean hideDisabled;
    private List<MenuEntry> entries;

    public MenuBuilder(ActionDispatcher source, boolean hideDisabled) {
        this.source = source;
        this.hideDisabled = hideDisabled;
        this.entries = new ArrayList<>();
    }

    public static MenuBuilder create(ActionDispatcher source, boolean hideDisabled) {
        return new MenuBuilder(source, hideDisabled);
    }

    public MenuBuilder addItem(ActionRequest actionId) {
        addEntry(
                source.query(actionId),
                null,
                source.isEnabled(actionId),
                hideDisabled,
                () -> source.execute(actionId),
                null);
        return this;
    }

    public MenuBuilder addOption(String title, ActionRequest actionId) {
        addEntry(
                title,
                null,
                source.isEnabled(actionId),
                hideDisabled,
                () -> source.execute(actionId),
                null);
        return this;
    }

    /**
     * Passes true for hideDisabled, so a disabled action is left out even when the builder itself
     * shows disabled entries.
     */
    public MenuBuilder addEnabledOption(String title, ActionRequest actionId) {
        addEntry(
                title,
                null,
                source.isEnabled(actionId),
                true,
                () -> source.execute(actionId),
                null);
        return this;
    }

    public MenuBuilder addAction(String title, boolean enabled, Runnable action) {
        addEntry(title, null, enabled, hideDisabled, action, null);
        return this;
    }

    public MenuBuilder addActionWithImage(String title, Image img, boolean enabled, Runnable action) {
        addEntry(title, img, enabled, hideDisabled, action, null);
        return this;
    }

    /**
     * A submenu counts as enabled only when entries remain after separator trimming. A submenu
     * holding nothing but separators is therefore dropped under hideDisabled, or shown greyed out
     * otherwise.
     */
    public MenuBuilder addSubmenu(String title, MenuBuilder submenu) {
        boolean enabled = submenu.visibleCount() != 0;
        addEntry(title, null, enabled, hideDisabled, null, submenu);
        return this;
    }

    private void addEntry(String label, Image img, boolean enabled,
            boolean hideDisabled, Runnable action, MenuBuilder submenu) {
        // Separators bypass this check, so populate() has to drop separators left next to each
        // other or at the ends.
        if (enabled || !hideDisabled) {
            MenuEntry e = new MenuEntry();
            e.label = label;
            e.icon = img;
            e.enabled = enabled;
            e.action = action;
            e.submenu = submenu;
            entries.add(e);
        }
    }

    public MenuBuilder addSeparator() {
        MenuEntry e = new MenuEntry();
        e.separator = true;
        entries.add(e);
        return this;
    }

    /**
     * An entry with an action wins over a submenu. An entry with neither and no separator flag,
     * such as one from addAction with a null Runnable, makes this throw IllegalArgumentException.
     * Returns the same parent menu.
     */
    public Menu populate(Menu parent) {
        List<MenuEntry> entries = withoutRedundantSeparators(this.entries);

        for (MenuEntry e : entries) {
            if (e.action != null) {
                MenuItem item = new MenuItem(parent, SWT.PUSH);
                item.setText(e.label);
                item.setImage(e.icon);
                item.setEnabled(e.enabled);
                item.addListener(SWT.Selection, ev -> e.action.run());
            } else if (e.submenu != null) {
                MenuItem item = new MenuItem(parent, SWT.CASCADE);
                item.setText(e.label);
                item.setImage(e.icon);
                item.setEnabled(e.enabled);

                Menu subMenu = new Menu(parent);
                item.setMenu(subMenu);
                e.submenu.populate(subMenu);
            } else if (e.separator) {
                new MenuItem(parent, SWT.SEPARATOR);
            } else {
                throw new IllegalArgumentException();
            }
        }
        return parent;
    }

    /**
     * Works on a copy, so the stored entries keep their separators. For example, [sep, sep, A,
     * sep, sep, B, sep] collapses to [sep, A, sep, B, sep], and losing its ends gives [A, sep, B].
     * Because runs collapse first, removing one leading and one trailing separator is enough, and
     * a separator-only list ends up empty.
     */
    private List<MenuEntry> withoutRedundantSeparators(List<MenuEntry> entries) {
        entries = new ArrayList<>(entries);

        while (true) {
            int index = findDoubleSeparator(entries);
            if (index != -1) {
                entries.remove(index);
            } else {
                break;
            }
        }
        if (!entries.isEmpty() && entries.get(0).separator) {
            entries.remove(0);
        }
        if (!entries.isEmpty() && entries.get(entries.size() - 1).separator) {
            entries.remove(entries.size() - 1);
        }

        return entries;
    }

    /**
     * Returns the index of the first separator directly followed by another, or -1, which includes
     * every list shorter than two.
     */
    private int findDoubleSeparator(List<MenuEntry> entries) {
        int count = entries.size();
        int index = -1;
        for (int i = 0; i < count - 1; i++) {
            boolean cur = entries.get(i).separator;
            boolean next = entries.get(i + 1).separator;
            if (cur && next) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int visibleCount() {
        return withoutRedundantSeparators(entries).size();
    }
}
