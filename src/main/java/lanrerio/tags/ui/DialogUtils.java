/*
 * Collects static helpers for dialogs. They load images from the application icons directory or
 * from the item icons directory under the root directory, test whether an item is an image file,
 * recognise platform shortcut keys, and take the last entry of each list.
 */
package lanrerio.tags.ui;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

import lanrerio.paths.AppPaths;
import lanrerio.tags.AppConstants;
import lanrerio.tags.Item;
import lanrerio.util.Platform;
import lanrerio.widgets.images.ImageLoader;
import lanrerio.widgets.images.ImageSizes;

public class DialogUtils {

    /**
     * Resolves fileName in the application icons directory and hands size, color and factor
     * unchanged to ImageLoader.
     */
    public static Image loadImage(String fileName, int size, Integer color, Double factor) {
        return ImageLoader.load(resolveConfigPath(fileName), size, color, factor);
    }

    public static Image loadIcon(String fileName, int size, Integer color, Double factor) {
        return loadImage(fileName, size, color, factor);
    }

    public static Path resolveConfigPath(String fileName) {
        return AppPaths.getAppIconsPath().resolve(fileName);
    }

    /**
     * Loads from the item icons directory under the root directory, passing no color or factor.
     */
    public static Image loadScaledImage(String fileName, int maxSize) {
        return ImageLoader.load(resolveUserPath(fileName), maxSize, null, null);
    }

    public static Path resolveUserPath(String fileName) {
        return AppPaths.getRootDir().resolve(AppConstants.itemIconsDirName()).resolve(fileName);
    }

    public static boolean isImageFile(Item item) {
        // Only file items qualify, judged by ImageSizes on the item's display name.
        if (item.isFile() && ImageSizes.isValid(Paths.get(item.asFile().getDisplayName()))) {
            return true;
        }
        return false;
    }

    //region keys

    public static boolean isEqualsKey(Event event) {
        return event.character == '=' && hasModifier(event); // Ctrl + =
    }

    public static boolean isMinusKey(Event event) {
        return event.character == '-' && hasModifier(event); // Ctrl + -
    }

    public static boolean isZeroKey(Event event) {
        return event.character == '0' && hasModifier(event); // Ctrl + 0
    }

    public static boolean isOneKey(Event event) {
        return event.character == '1' && hasModifier(event); // Ctrl + 1
    }

    public static boolean hasModifier(Event event) {
        // True whenever the platform modifier bit is set, even with other modifiers held, so
        // Ctrl+Shift+= also counts as the equals key.
        return (event.stateMask & modifierMask()) != 0;
    }

    public static int modifierMask() {
        // Command on macOS, Ctrl elsewhere.
        return (Platform.isMac() ? SWT.COMMAND : SWT.CTRL);
    }

    public static boolean isF11Key(Event event) {
        return !Platform.isMac() && event.keyCode == SWT.F11; // never on macOS
    }

    //endregion

    public static List<String> lastOfEach(List<List<String>> listOfLists) {
        // Every inner list must be non-empty because get(size - 1) is called; the result is a new
        // mutable ArrayList in the outer order.
        return listOfLists.stream()
                .map(list -> list.get(list.size() - 1))
                .collect(Collectors.toCollection(ArrayList::new));
    }

}
