package lanrerio.tags.sync;

/**
 * A changed value that may be null: absent in JSON = unchanged, {} = set to null.
 */
public class OptionalValue<T> {
	public T value;

	public OptionalValue(T value) {
		this.value = value;
	}
}
