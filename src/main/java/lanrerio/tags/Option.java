package lanrerio.tags;

import java.util.Objects;
import java.util.function.Consumer;

import lanrerio.tags.bridge.Callback;

/**
 * A configuration option.
 */
public class Option<T>
{
	/**
	 * The option name. Can be null.
	 */
	public String label;

	/**
	 * The initial option value.
	 */
	private Callback<T> valueHolder;

	/**
	 * The current option value.
	 */
	private T value;

	/**
	 * The listener for changing the option, may reject the value with a {@link ValidationException}. Can be null.
	 */
	public Consumer<T> changeListener;

	public boolean visible = true;

	/**
	 * The option applying listener. Can be null.
	 */
	public Consumer<T> applyListener;

	/**
	 * Sets the option name.
	 */
	public Option<T> setLabel(String label)
	{
		this.label = label;
		return this;
	}

	/**
	 * Sets the initial and the current option value.
	 */
	public Option<T> setValue(T value)
	{
		// Resets the baseline, so isChanged is false until the current value moves away from it.
		valueHolder = new Callback<>(value);
		return setCurrentValue(value);
	}

	/**
	 * Sets the current option value.
	 */
	public Option<T> setCurrentValue(T value)
	{
		checkInitialized();
		this.value = value;
		return this;
	}

	/**
	 * setValue must come first: it stores the initial value that isChanged compares against.
	 */
	private void checkInitialized()
	{
		if (valueHolder == null)
			throw new IllegalArgumentException("Not inited");
	}

	/**
	 * Returns the current option value.
	 */
	public T getValue()
	{
		// Returns null before setValue; there is no initialization check here, unlike
		// setCurrentValue.
		return value;
	}

	/**
	 * Checks if the current option value is different from the initial one.
	 */
	public boolean isChanged()
	{
		checkInitialized();
		// Null-safe comparison; a null initial value and a null current value count as unchanged.
		return !Objects.equals(valueHolder.value, value);
	}

	/**
	 * Sets the option change listener.
	 */
	public Option<T> setChangeListener(Consumer<T> changeListener)
	{
		this.changeListener = changeListener;
		return this;
	}

	/**
	 * Handles a change in the option value.
	 */
	public void fireChange()
	{
		if (changeListener != null)
			changeListener.accept(value);
	}

	/**
	 * Handles a change in the option value, returning false if the value was rejected.
	 */
	public boolean tryFireChange()
	{
		// Only ValidationException counts as rejection; any other exception from the listener
		// propagates.
		boolean success = true;
		try
		{
			fireChange();
		}
		catch (ValidationException e)
		{
			success = false;
		}
		return success;
	}

	/**
	 * Sets the option applying listener.
	 */
	public Option<T> setApplyListener(Consumer<T> applyListener)
	{
		this.applyListener = applyListener;
		return this;
	}

	/**
	 * Handles applying a change in the option value.
	 */
	public void fireApply()
	{
		if (applyListener != null)
			applyListener.accept(value);
	}
}
