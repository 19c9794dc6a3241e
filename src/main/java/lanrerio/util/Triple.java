package lanrerio.util;

public class Triple<A, B, C> {

    public final A common;
    public final B leftOnly;
    public final C rightOnly;

    public Triple(A common, B leftOnly, C rightOnly) {
        this.common = common;
        this.leftOnly = leftOnly;
        this.rightOnly = rightOnly;
    }
}
