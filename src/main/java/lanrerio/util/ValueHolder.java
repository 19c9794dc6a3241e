/*
 * Wrapper around one final value reference, with equals and hashCode both taken from that value,
 * so holders hash consistently wherever the value does.
 */
package lanrerio.util;

import java.util.Objects;

public class ValueHolder<A> {

    public final A value;

    public ValueHolder(A value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValueHolder) {
            var h2 = (ValueHolder<A>) o;
            return Objects.equals(value, h2.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
