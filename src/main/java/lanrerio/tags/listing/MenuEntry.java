/*
 * Mutable record for one pending menu item: a push action, a cascade submenu or a separator.
 */
package lanrerio.tags.listing;

import org.eclipse.swt.graphics.Image;

class MenuEntry {
    String label;
    Image icon;
    boolean enabled;
    Runnable action = null;
    MenuBuilder submenu = null;
    boolean separator = false;
}
