package lanrerio.util;

import java.util.Objects;

public class MutableHolder<A> {

    public A value;

    public MutableHolder() { this(null); }

    public MutableHolder(A value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MutableHolder) {
            var h2 = (MutableHolder<A>) o;
            return Objects.equals(value, h2.value);
        }
        return false;
    }
}
