/*
 * Stateless static helpers for collections, int arrays, strings and key=value parsing.
 */
package lanrerio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class Utils {

    public static void collectGarbage() {
        // The JVM treats this only as a request to run garbage collection.
        Runtime.getRuntime().gc();
    }

    public static IllegalArgumentException unexpectedValue(Object value) {
        return new IllegalArgumentException("Unexpected value: " + value);
    }

    public static <T> T orNull(Optional<T> o){
        return o.isPresent() ? o.get() : null;
    }

    public static <T> void replaceContents(Collection<T> target, Collection<T> source) {
        // If target and source are the same collection, clearing empties the source as well, so
        // the result is empty.
        target.clear();
        target.addAll(source);
    }

    public static <T> void addAllIfAbsent(List<T> target, List<T> source) {
        // Each element is checked against target by contains, so elements repeated within source
        // are added only once and target keeps its order.
        for (T t : source) addIfAbsent(target, t);
    }

    public static <T> void addIfAbsent(List<T> target, T value) {
        if (!target.contains(value)) target.add(value);
    }

    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.isEmpty();
    }

    public static <T> boolean containsItem(T[] items, T item) {
        // Objects.equals lets a null item match a null element.
        for (T t : items) if (Objects.equals(item, t)) return true;
        return false;
    }

    public static ArrayList<Integer> toList(int[] xs) {
        ArrayList<Integer> r = new ArrayList<>();
        for (int i = 0; i < xs.length; i++) r.add(xs[i]);
        return r;
    }

    public static int[] toIntArray(List<Integer> xs) {
        int[] r = new int[xs.size()];
        int i = 0;
        for (var x : xs)  r[i++] = x;
        return r;
    }

    public static ArrayList<Integer> listOf(int... xs) {
        ArrayList<Integer> r = new ArrayList<>();
        for (int x : xs) r.add(x);
        return r;
    }

    public static int[] copyArray(int[] xs) {
        return Arrays.copyOf(xs, xs.length);
    }

    /**
     * With positive operands, e.g. divCeil(7, 2) = 3 + 1 = 4 and divCeil(6, 2) = 3; a zero divisor
     * throws ArithmeticException.
     */
    public static int divCeil(int x, int y) {
        return x / y + (((x % y) == 0) ? 0 : 1);
    }

    /**
     * If min exceeds max, the result is always max.
     */
    public static int clamp(int x, int min, int max) {
        return Math.min(Math.max(x, min), max);
    }

    public static String[] toStringArray(Collection<String> c) {
        String[] r = new String[c.size()];
        int i = 0;
        for (var x : c) r[i++] = x;
        return r;
    }

    public static boolean isNullOrEmpty(String x) {
        return x == null || x.isEmpty();
    }

    public static String nullToEmpty(String x) {
        return x != null ? x : "";
    }

    public static String quote(String x) {
        return "\"" + x + "\"";
    }

    public static String formatQuoted(String format, String text) {
        return String.format(format, quote(text));
    }

    /**
     * The delimiter goes only between elements, so an empty collection gives "".
     */
    public static String join(Collection<String> c, String delimiter) {
        var result = "";
        for (var it = c.iterator(); it.hasNext();) {
            var v  = it.next();
            result += v + (it.hasNext() ? delimiter : "");
        }
        return result;
    }

    public static boolean containsIgnoreCase(String x, String[] a) {
        for (var y : a) if (y.equalsIgnoreCase(x)) return true;
        return false;
    }

    /**
     * null counts as false.
     */
    public static boolean isTrue(Boolean x) {
        return x != null ? x : false;
    }

    /**
     * The first occurrence of a key wins through putIfAbsent, and text without "=" maps to a null
     * value, e.g. {"a=1", "a=2", "b"} gives {a=1, b=null}.
     */
    public static Map<String, String> toMap(String[] s) {
        return Arrays.stream(s).map((text) -> parseKeyValue(text)).collect(HashMap::new, (m, c) -> m.putIfAbsent(c.first, c.second), Map::putAll);
    }

    /**
     * Splits at the first "=" and trims both sides, so "k = a=b" gives key "k" and value "a=b";
     * text without "=" is kept untrimmed as the key.
     */
    public static Pair<String, String> parseKeyValue(String text) {
        int i = text.indexOf("=");
        if (i != -1) {
            var key = text.substring(0, i).trim();
            var value = text.substring(i + 1, text.length()).trim();
            return new Pair<>(key, value);
        }
        else {
            return new Pair<>(text, null);
        }
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
