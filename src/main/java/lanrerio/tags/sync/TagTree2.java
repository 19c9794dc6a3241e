package lanrerio.tags.sync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrerio.tags.TagSet;
import lanrerio.tags.TagInfo;
import lanrerio.util.IntTree;
import lanrerio.util.MutableIntTree;
import lanrerio.util.TreeEntry;

public class TagTree2 {
	static MutableIntTree<TagInfo> collectItems(Map<Integer, TagNode> nodeMap) {
		MutableIntTree<TagInfo> result = new MutableIntTree<>();
		while(addReadyNodes(nodeMap, result));
		return result;
	}
	
	/** adds root or parenthood exists node if not added to result */
	private static boolean addReadyNodes(Map<Integer, TagNode> nodeMap, IntTree<TagInfo> result) {
		boolean wereAdded = false;
		for(Map.Entry<Integer, TagNode> entry : nodeMap.entrySet()) {
			TagNode node = entry.getValue();
			if((node.parentId == -1 || result.contains(node.parentId)) == false) {
				continue;
			}
			if(result.contains(node.item.id)) {
				continue;
			}
			result.add(node.parentId, node.item.id, node.item);
			wereAdded = true;
		}
		return wereAdded;
	}
	
	static HashMap<Integer, TagNode> buildNodeMap(IntTree<TagInfo> tree) {
		HashMap<Integer, TagNode> result = new HashMap<>();
		addChildNodes(tree, -1, result);
		return result;
	}
	
	private static void addChildNodes(IntTree<TagInfo> tree, int parentId, HashMap<Integer, TagNode> result){
		for(TreeEntry<TagInfo> entry : tree.getChildEntries(parentId)) {
			result.put(entry.id, TagNode.createRoot().withParentId(parentId).withItem(entry.value));
			if(tree.hasChildren(entry.id)) {
				addChildNodes(tree, entry.id, result);
			}
		}
	}

	static int findFirstUnreached(IntTree<TagInfo> tree, TagSet idList) {
		int size = idList.size();
		for(int i = 0; i < size; i++) {
			int id = idList.get(i);
			if (tree.contains(id) == false) {
				return id;
			}
		}
		return -1;
	}
	
	static TagSet removeCycles(IntTree<TagInfo> tree, TagSet ids) {
		while (true) {
			int cycleNode = findCycleNode(tree, ids);
			if (cycleNode == -1) {
				return ids;
			}
			List<Integer> idList = ids.toList();
			idList.remove((Integer)cycleNode);
			ids = TagSet.of(idList);
		}
	}
	
	private static int findCycleNode(IntTree<TagInfo> tree, TagSet ids) {
		int size = ids.size();
		for (int i = 0; i < size; ++i) {
			for (int j = 0; j < size; ++j) {
				if (j == i) {
					continue;
				}
				if (tree.isDescendant(ids.get(i), ids.get(j))) {
					return ids.get(i);
				}
			}
		}
		return -1;
	}
}
