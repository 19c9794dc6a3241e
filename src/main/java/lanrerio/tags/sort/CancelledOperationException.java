/*
 * An unchecked exception that carries no message, cause or extra fields.
 */
package lanrerio.tags.sort;

public class CancelledOperationException
  extends RuntimeException
{

}
