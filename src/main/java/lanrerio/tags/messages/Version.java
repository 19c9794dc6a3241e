/*
 * Holds a major.minor version pair of non-negative ints, parsed from text such as "2.10", compared
 * first by major and then by minor, and printed back in the same form.
 */
package lanrerio.tags.messages;

public class Version implements Comparable {
    public final int major;
    public final int minor;

    public Version(int major, int minor) {
        // Rejects negative parts, so parse("-1.0") ends in IllegalArgumentException.
        if (major >= 0 && minor >= 0) {
            this.major = major;
            this.minor = minor;
        } else {
            throw new IllegalArgumentException("Can't be negative");
        }
    }

    public static Version parse(String string) {
        // throws IndexOutOfBoundsException, NumberFormatException
        int period = string.indexOf(".");
        // For "2.10", period is 1, so major comes from "2" and minor from "10". A string without a
        // period gives period -1, and substring(0, -1) throws.
        int major = Integer.valueOf(string.substring(0, period).trim());
        int minor = Integer.valueOf(string.substring(period + 1).trim());
        return new Version(major, minor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof Version) {
            Version version = ((Version)o);
            return this.major == version.major
                    && this.minor == version.minor;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal versions give equal hashes, which matches equals.
        return 31 * major + minor;
    }

    @Override
    public String toString() {
        return major+ "." + minor;
    }

    /**
     * Returns a negative, zero or positive difference. For example, 1.9 against 1.10 has equal
     * majors and compares minors 9 and 10, giving -1, so 1.9 sorts first.
     */
    public int compareWith(Version other) {
        if (this.major != other.major) {
            return this.major - other.major;
        } else {
            return this.minor - other.minor;
        }
    }

    // for sorting
    @Override
    public int compareTo(Object o) {
        // Any argument that is not a Version throws ClassCastException.
        return this.compareWith((Version)o);
    }
}
