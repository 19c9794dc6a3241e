/*
 * A string option with an optional list of allowed values and a multiline flag, built on the raw
 * Option type. Each typed setter calls the matching Option method through super and casts the
 * result back to StringOption for chaining. Each raw setter is overridden to route through its
 * typed counterpart, so both entry points behave the same.
 */
package lanrerio.tags;

import java.util.List;
import java.util.function.Consumer;

/**
 * A text configuration option.
 */
public class StringOption
	extends Option
{
	/**
	 * The values set of the option. Can be null.
	 */
	public List<String> values;

	/**
	 * Multiline property of the option.
	 */
	public boolean multiline = false;

	/**
	 * Constructs a string option.
	 */
	public static StringOption create()
	{
		return new StringOption();
	}

	/**
	 * Sets the values set.
	 */
	public StringOption setValues(List<String> values)
	{
		this.values = values;
		return this;
	}

	/**
	 * Sets multiline property of the option.
	 */
	public StringOption setMultiline(boolean multiline)
	{
		this.multiline = multiline;
		return this;
	}

	public StringOption setLabelText(String labelText)
	{
		// Calling through super reaches Option's implementation. Calling the setLabel override
		// below instead would call back into this method without end.
		return (StringOption)super.setLabel(labelText);
	}

	public StringOption setStringValue(String value)
	{
		// super.setValue itself calls setCurrentValue. That call dispatches to the override below,
		// which ends in super.setCurrentValue, so the value is stored once.
		return (StringOption)super.setValue(value);
	}

	public StringOption setCurrentStringValue(String value)
	{
		return (StringOption)super.setCurrentValue(value);
	}

	public StringOption setStringChangeListener(Consumer<String> changeListener)
	{
		return (StringOption)super.setChangeListener(changeListener);
	}

	public StringOption setStringApplyListener(Consumer<String> applyListener)
	{
		return (StringOption)super.setApplyListener(applyListener);
	}

	@Override
	public Option setApplyListener(Consumer applyListener)
	{
		// The raw Consumer is passed to the typed setter unchecked; it receives the String value
		// when the option fires.
		return setStringApplyListener(applyListener);
	}

	@Override
	public Option setChangeListener(Consumer changeListener)
	{
		return setStringChangeListener(changeListener);
	}

	@Override
	public Option setCurrentValue(Object value)
	{
		return setCurrentStringValue((String)value);
	}

	@Override
	public Option setValue(Object value)
	{
		// A non-String argument throws ClassCastException here before anything is stored.
		return setStringValue((String)value);
	}

	@Override
	public Option setLabel(String labelText)
	{
		return setLabelText(labelText);
	}
}
