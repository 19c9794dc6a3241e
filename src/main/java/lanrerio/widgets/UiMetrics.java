/*
 * Global sizes scaled for the screen, filled in by initialize and read by widgets such as
 * GradientSlider, so initialize must run before those widgets are built. Padding and margin are
 * zero on Windows, where compact is false.
 */
package lanrerio.widgets;

import lanrerio.util.Platform;

public class UiMetrics {

    public static boolean compact;
    public static int smallSize;
    public static int mediumSize;
    public static int largeSize;
    public static int compactMargin;
    public static int compactPadding;
    public static double scale;

    public static void initialize() {

        compact = !Platform.isWindows();
        smallSize = DpiScaler.toRoundedPixels(117, 2.0);
        // Each size is computed after the one it builds on: medium stays at least one pixel above
        // small, and large at least two above medium.
        mediumSize = Math.max(DpiScaler.toRoundedPixels(117, 2.8), smallSize + 1);
        largeSize = Math.max(DpiScaler.toRoundedPixels(117, 5.0), mediumSize + 2);
        compactPadding = compact ? DpiScaler.toRoundedPixels(117, 4.0) : 0;
        compactMargin = compact ? DpiScaler.toRoundedPixels(117, 6.0) : 0;
        scale = Platform.isMac() ? 1.2 : 1.0;

    }

}
