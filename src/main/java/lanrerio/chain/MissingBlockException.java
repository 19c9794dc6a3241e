/*
 * Reports which block id a walk through the node map could not find.
 */
package lanrerio.chain;

public class MissingBlockException extends RuntimeException {
	public final long blockId;
	
	MissingBlockException(long blockId) {
		this.blockId = blockId;
	}
}
