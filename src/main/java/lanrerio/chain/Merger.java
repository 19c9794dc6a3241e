/*
 * Checks whether two heads can be merged by replaying one branch after the other, and writes the
 * replayed blocks. findMergePoint splits both head paths into a shared prefix and two branches,
 * then applies the branches to cursors in both orders. It accepts only when both results are
 * consistent and equal. replay then appends one branch's updates as new blocks and replaces the
 * heads with one.
 */
package lanrerio.chain;

import lanrerio.util.Pair;

import java.util.List;
import java.util.Map;

public class Merger {
	public static Pair<List<Long>, List<Long>> findMergePoint(List<Head> heads, Map<Long, BlockNode> nodes, CursorFactory factory) {
		if (heads.size() != 2) {
			throw new IllegalArgumentException("Wrong heads number");
		}
		List<Long> p1 = BlockLists.pathTo(nodes, heads.get(0).blockId);
		List<Long> p2 = BlockLists.pathTo(nodes, heads.get(1).blockId);
		// Paths that start at different blocks are allowed only when both start at index 0.
		if (!p1.get(0).equals(p2.get(0))) {
			if ((BlockId.getIndex(p1.get(0)) != 0) || (BlockId.getIndex(p2.get(0)) != 0)) {
				return null;
			}
		}
		int commonLength = commonPrefixLength(p1, p2);
		List<Long> p0 = p1.subList(0, commonLength);
		p1 = p1.subList(commonLength, p1.size());
		p2 = p2.subList(commonLength, p2.size());
		// An empty branch means one head lies on the other's path, so there is nothing to merge.
		if (p1.isEmpty() || p2.isEmpty()) {
			return null;
		}
		// After the swap p1 is the longer branch, and the returned pair lists it first.
		if (p1.size() < p2.size()) {
			List<Long> t = p1;
			p1 = p2;
			p2 = t;
		}
		Cursor2 c1 = factory.create();
		applyAll(nodes, p0, c1);
		Cursor2 c2 = c1.copy();
		applyAll(nodes, p1, c1);
		applyAll(nodes, p2, c2);
		// c1 ends as prefix+p1+p2 and c2 as prefix+p2+p1. Any exception while applying counts as
		// not mergeable.
		try {
			applyAll(nodes, p2, c1);
			if (!c1.isConsistent()) return null;
			applyAll(nodes, p1, c2);
			if (!c2.isConsistent()) return null;
		} catch (RuntimeException e) {
			return null;
		}
		if (!c1.equals(c2)) return null;
		return new Pair<>(p1, p2);
	}

	private static int commonPrefixLength(List<Long> p1, List<Long> p2) {
		int min = Math.min(p1.size(), p2.size());
		for (int i = 0; i < min; i++) {
			if (!p1.get(i).equals(p2.get(i))) {
				return i;
			}
		}
		return min;
	}
	
	private static void applyAll(Map<Long, BlockNode> nodes, List<Long> blockIds, Cursor2 cursor) {
		for (long id: blockIds) {
			cursor.put(nodes.get(id).block.update, true);
		}
	}

	/**
	 * p0 must not be empty. New non-state blocks copying p1's updates are chained after its last
	 * id. Then one head is written for the last copy, which removes the head of each listed block.
	 */
	public static void replay(List<Head> heads, Map<Long, BlockNode> nodes, List<Long> p0, List<Long> p1, BlockStorage storage) {
		long lastId = p0.get(p0.size() - 1);
		for (long id : p1) {
			lastId = storage.appendDetached(lastId, false, nodes.get(id).block.update).id;
		}
		storage.addHead(lastId, ChainUtils.headIds(heads));
	}
}
