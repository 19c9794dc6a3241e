package lanrerio.paths;

import java.util.Locale;
import java.util.regex.Pattern;

public class FileNameUtils {

    // the name without its last extension
    public static String getBaseName(String name) {
        int i = name.lastIndexOf('.');
        return i != -1 ? name.substring(0, i) : name;
    }

    // the last extension without the dot, null when there is none
    public static String getExtension(String name) {
        int i = name.lastIndexOf('.');
        return i != -1 ? name.substring(i + 1) : null;
    }

    public static boolean hasExtension(String name, String extension) {
        return extension.equalsIgnoreCase(getExtension(name));
    }

    public static boolean matchesAny(String name, String[] extensions) {
        for (String extension : extensions)
            if (hasExtension(name, extension)) return true;
        return false;
    }

    public static boolean matches(String name, String re) {
        return Pattern.compile(re, Pattern.CASE_INSENSITIVE).matcher(name).matches();
    }

    public static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    // the key of a file named "<key>.<extension>"
    public static String toKey(String name) {
        return getBaseName(name);
    }
}
