/*
 * Mutable bundle of an enabled flag, a value and a callback, defaulting to false, null and null;
 * setters return this for chaining.
 */
package lanrerio.util;

public class Options<T> {

    public boolean enabled = false;

    public T value = null;

    public Runnable callback = null;

    public Options<T> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Options<T> setValue(T value) {
        this.value = value;
        return this;
    }

}
