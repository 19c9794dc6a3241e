/*
 * Single-method listener that receives one value of type T.
 */
package lanrerio.util;

public interface Callback<T> {
    void call(T value);
}
