package lanrerio.util;

import java.util.Objects;

public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            var p2 = (Pair<?, ?>) o;
            return Objects.equals(first, p2.first) && Objects.equals(second, p2.second);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
