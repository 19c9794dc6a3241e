package lanrerio.tags;

/**
 * A boolean configuration option.
 */
public class BooleanOption extends Option<Boolean>
{
	/**
	 * Constructs a boolean option.
	 */
	public static BooleanOption create()
	{
		// The value stays unset until setValue; setCurrentValue before that throws.
		return new BooleanOption();
	}
}
