/*
 * Unchecked exception that a change listener throws to reject a value; Option.tryFireChange turns
 * it into false.
 */
package lanrerio.tags;

/**
 * A validation exception. 
 */
public class ValidationException extends RuntimeException
{
	public ValidationException()
	{}

	public ValidationException(String message)
	{
		super(message);
	}
}
