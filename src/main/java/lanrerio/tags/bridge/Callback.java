/*
 * Mutable holder of one public value; two holders are equal when their values match under
 * Objects.equals, including both being null.
 */
package lanrerio.tags.bridge;

import java.util.Objects;

public class Callback<A> {

    public A value;

    public Callback() { this(null); }

    public Callback(A value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Callback) {
            var h2 = (Callback<A>) o;
            return Objects.equals(value, h2.value);
        }
        return false;
    }
}
