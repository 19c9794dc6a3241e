/*
 * Reads operating system, user and JVM facts from system properties once and caches them in static
 * fields. Each getter goes through ensureInit, which runs init while os is still null. init throws
 * IllegalArgumentException for an unrecognised os.name, and because os then stays null, the next
 * getter call tries again.
 */
package lanrerio.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class Platform {

    private static Logger logger = Logger.getLogger("lanrerio.common");

    private static OperatingSystem os = null;
    private static String osName;
    private static String fileSeparator;
    private static String userName;
    private static Path userHome;
    private static Path workingDir;
    private static String javaVersion;

    public static OperatingSystem getOs() {ensureInit(); return os;}

    private static void ensureInit() {if (os == null) init();}

    private static void init(){
        osName = System.getProperty("os.name");
        var name = osName.toLowerCase();
        // Tests run in order and the first match wins, e.g. "Linux" lowercases to "linux", which
        // contains "nux" and maps to LINUX; names containing "nix" or "aix" also map to LINUX.
        if (name.indexOf("win") >= 0) os = OperatingSystem.WINDOWS;
        else if (name.indexOf("mac") >= 0) os = OperatingSystem.MAC;
        else if (name.indexOf("nix") >= 0 || name.indexOf("nux") >= 0 || name.indexOf("aix") >= 0) os = OperatingSystem.LINUX;
        else throw new IllegalArgumentException("osName = " + osName);

        if (os == OperatingSystem.WINDOWS) fileSeparator = "\\";
        else fileSeparator = "/";

        userName = System.getProperty("user.name");

        var home = System.getProperty("user.home");
        if (os == OperatingSystem.WINDOWS) {
            var xs = home.split(Pattern.quote("\\"));
            userName = xs[xs.length - 1];
        }
        userHome = Paths.get(home);
        workingDir = Paths.get(System.getProperty("user.dir"));

        javaVersion = System.getProperty("java.version");

        // Logged at FINE level, so this line shows only when the logger is set that low.
        logger.fine("osName = " + osName + ", type = " + os + ", userName = " + userName + ", userHome = " + home + ", javaVersion = " + javaVersion);
    }

    public static boolean isWindows() {return getOs() == OperatingSystem.WINDOWS;}

    public static boolean isMac() {return getOs() == OperatingSystem.MAC;}

    public static boolean isLinux() {return getOs() == OperatingSystem.LINUX;}

    public static String getOsName() {ensureInit(); return osName;}

    public static String getUserName() {ensureInit(); return userName;}

    public static Path getUserHome() {ensureInit(); return userHome;}

    public static Path getWorkingDir() {ensureInit(); return workingDir;}

    public static String getJavaVersion() {ensureInit(); return javaVersion;}

    public static String getFileSeparator() {ensureInit(); return fileSeparator;}
}
