/*
 * Provides storage-level helpers that work directly on the node map of a BlockStorage. They find
 * the blocks with the highest index, list head block ids, and squash the chain ending at the first
 * head into one new state block. Squashing walks back with chainIds, which, unlike
 * BlockLists.pathTo, steps over blocks missing from the map instead of throwing.
 */
package lanrerio.chain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ChainUtils {
	public static List<Block> getLeaves(BlockStorage storage) {
		Map<Long, BlockNode> map = storage.getNodes();
		// An empty map gives index -1, which no id can have, so the result is then empty.
		return BlockLists.blocksAtIndex(map, maxIndex(map)).stream().map(n -> n.block).collect(Collectors.toCollection(ArrayList::new));
	}

	private static Integer maxIndex(Map<Long, BlockNode> map) {
		Integer max = null;
		for (BlockNode node : map.values()) {
			int index = BlockId.getIndex(node.block.id);
			if (max == null || index > max) {
				max = index;
			}
		}
		return max != null ? max : -1;
	}
	
	public static List<Long> headIds(List<Head> heads) {
		return heads.stream().map(h -> h.blockId).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Needs at least one head. Each update is put with false before the cursor is repaired. The
	 * whole repaired state, taken against a fresh cursor, is then appended after the head as a
	 * state block, which also moves the head.
	 */
	public static void squashHead(BlockStorage storage, CursorFactory cursorFactory) {
		long headId = storage.getHeads().get(0).blockId;
		Map<Long, BlockNode> nodes = storage.getNodes();
		List<Long> ids = chainIds(nodes, headId);
		Cursor2 cursor = cursorFactory.create();
		for (long id: ids) {
			cursor.put(nodes.get(id).block.update, false);
		}
		cursor.repair();
		storage.appendBlock(headId, true, cursorFactory.create().get(cursor));
	}

	private static List<Long> chainIds(Map<Long, BlockNode> nodes, long blockId) {
		List<Long> result = new ArrayList<>();
		long id = blockId;
		while (id != -1) {
			BlockNode node = nodes.get(id);
			if (node == null) {
				int index = BlockId.getIndex(id);
				// A missing block is bridged by the tip at the nearest lower index. Example: a
				// missing id at index 5 continues from index 4, or lower if index 4 is empty. A
				// missing block at index 0 ends the walk with -1.
				id = lastIdAtIndex(nodes, index - 1);
			} else {
				result.add(node.block.id);
				if (node.block.isState) {
					break;
				}
				id = node.block.prevId;
			}
		}
		Collections.reverse(result);
		return result;
	}

	private static long lastIdAtIndex(Map<Long, BlockNode> nodes, int index) {
		for (int i = index; i >= 0; i--) {
			List<BlockNode> list = BlockLists.blocksAtIndex(nodes, i);
			if (!list.isEmpty()) {
				return pickTip(list).block.id;
			}
		}
		return -1;
	}

	/**
	 * Prefers a block with no children; otherwise it takes the first in the list, whose order
	 * follows map iteration.
	 */
	private static BlockNode pickTip(List<BlockNode> list) {
		for (BlockNode n: list) {
			if (n.children.isEmpty()) {
				return n;
			}
		}
		return list.get(0);
	}
}
