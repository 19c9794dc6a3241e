/*
 * Turns byte counts into short text using decimal units of 1000, e.g. 1500000 gives
 * formatDecimal(1.5) = "1.50 Mb".
 */
package lanrerio.util;

public class SizeFormat {

    public static String formatBytes(long n) {
        if (n < 1000000) {if (n < 1000) return n + " b"; return formatDecimal(n / 1e3) + " kb";}
        if (n < 1000000000) return formatDecimal(n / 1e6) + " Mb";
        return formatDecimal(n / 1e9) + " Gb";
    }

    /**
     * Precision drops as the value grows: two decimals below 10, one below 100, none above;
     * String.format uses the default locale's decimal separator.
     */
    public static String formatDecimal(double value) {
        if (value < 100) {
            if (value < 10) { return String.format("%.2f", value); }
            return String.format("%.1f", value);
        }
        return String.format("%.0f", value);
    }
}
