/*
 * An update held by a block; appendState skips empty updates.
 */
package lanrerio.chain;

public interface Update {
	boolean isEmpty();
}
