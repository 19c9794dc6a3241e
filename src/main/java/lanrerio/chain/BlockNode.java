/*
 * Pairs a block with the ids of its children; the one-argument constructor keeps these ascending
 * in a TreeSet.
 */
package lanrerio.chain;

import java.util.Set;
import java.util.TreeSet;

public class BlockNode {
	public final Block block;
	public final Set<Long> children;

	public BlockNode(Block block) {
		this(block, new TreeSet<>());
	}

	public BlockNode(Block block, Set<Long> children) {
		this.block = block;
		this.children = children;
	}
}
