/*
 * Walks the node map. pathTo follows prevId links from a block back to the nearest state block and
 * returns the ids oldest first, while blocksAtIndex scans every node for one index.
 */
package lanrerio.chain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BlockLists {
	/**
	 * Example: state A, then B, then C gives [A, B, C] for C. An id missing from the map throws
	 * MissingBlockException.
	 */
	public static List<Long> pathTo(Map<Long, BlockNode> nodes, long blockId) {
		List<Long> result = new ArrayList<>();
		long id = blockId;
		while (id != -1) {
			BlockNode node = nodes.get(id);
			if (node == null) {
				throw new MissingBlockException(id);
			}
			result.add(id);
			if (node.block.isState) {
				break;
			}
			id = node.block.prevId;
		}
		Collections.reverse(result);
		return result;
	}

	public static List<BlockNode> blocksAtIndex(Map<Long, BlockNode> nodes, int index) {
		List<BlockNode> list = new ArrayList<BlockNode>();
		for (BlockNode node : nodes.values()) {
			if (BlockId.getIndex(node.block.id) == index) {
				list.add(node);
			}
		}
		return list;
	}
}
