/*
 * Holds the app's shared look in static fields that other code reads: colors, unit sizes, gaps,
 * padding, margins, border values and font sizes. Only the three int colors are set when the class
 * loads. Every other field is filled by initialize, so it must run before they are read, and until
 * then the Color fields are null and the sizes are 0. initialize first initializes UiMetrics,
 * because several sizes copy its values.
 */
package lanrerio.tags.ui;

import org.eclipse.swt.graphics.Color;

import lanrerio.util.Platform;
import lanrerio.widgets.Colors;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.UiMetrics;

public class Theme {
    /**
     * These colors are packed ints, unlike the Color fields, and the static block sets them
     * without initialize.
     */
    public static int colorHeader;
    public static int colorSidebar;
    public static int colorTitle;

    public static int unitSmall;
    public static int unitMedium;
    public static int unitLarge;
    public static int tabInset;

    public static int gapSmall;
    public static int gapMedium;
    public static int gapLarge;

    public static int borderWidth;

    public static int paddingSmall;
    public static int paddingMedium;
    public static int paddingLarge;

    public static int marginSmall;
    public static int marginLarge;

    public static Color colorAccentBase;
    public static Color colorPrimary;
    public static Color colorLightGray;
    public static Color colorGray;
    public static Color colorBlack;
    public static Color colorBorder;
    public static Color colorSurface;
    public static Color colorPanel;
    public static Color colorMuted;
    public static Color colorSecondary;
    public static Color colorInverse;
    public static Color colorAccent;
    public static Color colorError;
    public static Color colorDisabled;
    public static Color colorHover;
    public static Color colorPressed;
    public static Color colorFocus;
    public static Color colorHighlight;
    public static Color colorShadow;
    public static Color colorInfo;
    public static Color colorInfoBorder;
    public static Color colorOutline;
    public static double borderShade;
    public static double hintFontScale;

    public static int fontSizeSmall;
    public static int fontSizeMedium;
    public static int fontSizeLarge;
    public static int fontSizeTitle;

    static {
        colorHeader = 0x3F93CC;
        colorSidebar = 0x1ABC9C;
        // Copies colorHeader's value at load time, so later changes to colorHeader do not reach
        // colorTitle.
        colorTitle = colorHeader;
    }

    public static void initialize() {
        // Has to come first, because borderWidth, paddingMedium and both margins copy UiMetrics
        // values.
        UiMetrics.initialize();

        unitSmall = DpiScaler.toPixels(1.0);
        unitMedium = DpiScaler.toPixels(1.0);
        unitLarge = DpiScaler.toPixels(1.0);

        // The tab inset is nonzero only on macOS.
        tabInset = Platform.isMac() ? DpiScaler.toRoundedPixels(110, 6.0) : 0;

        gapSmall = DpiScaler.toRoundedPixels(117, 2.0);
        gapMedium = DpiScaler.toRoundedPixels(117, 4.0);
        gapLarge = DpiScaler.toPixels(20.0);

        borderWidth = UiMetrics.smallSize;

        paddingSmall = DpiScaler.toRoundedPixels(117, 6.0);
        paddingMedium = UiMetrics.mediumSize;
        // paddingLarge takes the same pixel value as paddingMedium.
        paddingLarge = paddingMedium;

        marginSmall = UiMetrics.compactPadding;
        marginLarge = UiMetrics.compactMargin;

        colorPrimary = Colors.gray(255);
        colorLightGray = Colors.gray(240);
        colorGray = Colors.gray(192);

        // colorAccentBase refers to the same Color object as colorPrimary.
        colorAccentBase = colorPrimary;
        colorBlack = Colors.gray(0);

        colorPanel = Colors.gray(240);
        colorSurface = Colors.gray(247);
        colorBorder = Colors.gray(235);

        colorMuted = Colors.gray(160);
        colorSecondary = Colors.gray(130);

        colorInverse = Colors.gray(255);
        colorAccent = Colors.rgb(26, 188, 156);
        colorError = Colors.rgb(255, 0, 0);
        colorDisabled = Colors.gray(0);
        colorHover = Colors.gray(230);
        colorPressed = Colors.gray(255);
        colorFocus = Colors.gray(230);
        colorHighlight = Colors.gray(255);
        colorShadow = Colors.gray(0);
        colorInfo = Colors.rgb(205, 232, 255);
        // colorInfoBorder refers to the same Color object as colorInfo.
        colorInfoBorder = colorInfo;
        colorOutline = Colors.gray(0);

        borderShade = 0.925;
        hintFontScale = 1.18;

        fontSizeSmall = DpiScaler.toRoundedPixels(117, 12.0);
        fontSizeMedium = DpiScaler.toRoundedPixels(110, 16.0);
        fontSizeLarge = DpiScaler.toRoundedPixels(117, 24.0);
        fontSizeTitle = DpiScaler.toRoundedPixels(110, 10.0);
    }
}
