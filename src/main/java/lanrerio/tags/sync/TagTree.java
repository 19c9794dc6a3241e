/*
 * Keeps the live, editable tag hierarchy and item collection and records their states in a
 * Blockchain history. Edit methods check names, ids and item tag sets, then change tagHierarchy
 * and items directly. applyAction or storeSnapshot then captures both into a TagSnapshot for the
 * history. load, undo and redoChange move the history and rebuild the in-memory state from its
 * current snapshot through restoreSnapshot. The static helpers convert between the tree and the
 * snapshot's parent-linked node map and test an item's tag set against the tree.
 */
package lanrerio.tags.sync;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lanrerio.chain.Block;
import lanrerio.chain.Blockchain;
import lanrerio.chain.FileBlockStorage;
import lanrerio.chain.IoStorageException;
import lanrerio.chain.StorageHolder;
import lanrerio.tags.Item;
import lanrerio.tags.ItemFilter;
import lanrerio.tags.TagCondition;
import lanrerio.tags.TagSet;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagQuery;
import lanrerio.util.IntTree;
import lanrerio.util.MutableIntTree;
import lanrerio.util.ReadOnlyIntTree;
import lanrerio.util.TreeEntry;

public class TagTree implements Workspace {

    private MutableIntTree<TagInfo> tagHierarchy = new MutableIntTree<>();
    /**
     * A read-only view over tagHierarchy. restoreSnapshot replaces both together, because the view
     * wraps one particular tree object.
     */
    private ReadOnlyIntTree<TagInfo> tagIndex = new ReadOnlyIntTree<>(tagHierarchy);
    private Map<Integer, Item> items = new HashMap<>();
    /**
     * Source of tag and item ids, which are drawn at random and retried on a collision.
     */
    private Random random = new Random();

    private Blockchain history = new Blockchain();

    /**
     * The history creates snapshots through TagSnapshot::new and stores them through file storage
     * whose converter is a SyncPayloadSerializer.
     */
    public TagTree() {
        history.setFactory(TagSnapshot::new);
        FileBlockStorage storage = new FileBlockStorage();
        storage.setConverter(new SyncPayloadSerializer());
        history.setStorage(storage);
    }

    public IntTree<TagInfo> getTagIndex() {
        return tagIndex;
    }

    /**
     * Add tag (branch).
     *
     * @param parentId -1 for root
     */
    public TagInfo addTag(int parentId, TagInfo tag) {
        checkParentExists(parentId);

        // The untrimmed name is kept so the TagException reports the name as the caller passed it;
        // the stored tag uses the trimmed name.
        String originalName = tag.name;
        tag = tag.withName(tag.name.trim());
        if (!isNameAvailable(parentId, -1, tag.name)) {
            throw new TagException(originalName, TagErrorKind.NEW);
        }

        // Any id already on the incoming tag is replaced by a fresh random one; the returned
        // TagInfo is the one stored.
        tag = tag.withId(generateTagId());
        tagHierarchy.add(parentId, tag.id, tag);
        return tag;
    }

    private void checkParentExists(int parentId) {
        if (parentId != -1 && !tagHierarchy.contains(parentId)) {
            throw new IllegalArgumentException("Parent not exist, id = " + parentId);
        }
    }
    
    /**
     * Check name won`t conflict with existing names in the branch. Also check for reserved
     * symbols.
     *
     * @param root top node of a branch
     */
    private boolean isNameAvailable(int root, int tagId, String name) {
        // Checks in order: an empty name fails; '#' fails at any level; a leading '-' fails only
        // at top level; and a case-insensitive clash with a sibling fails unless that sibling is
        // tagId itself. addTag passes -1 as tagId, which generated ids never equal.
        if (name.isEmpty()) {
            return false;
        }
        if (name.equals("#") || root == -1 && name.startsWith("-")) {
            return false;
        }
        for (TagInfo tag : tagHierarchy.getChildValues(root)) {
            if (tag.id != tagId && tag.name.equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    int generateTagId() {
        int id;
        // nextInt(bound) yields 0 to bound-1, so an id is never negative and never -1, the root
        // marker. After 10 collisions in a row the method throws.
        for (int i = 0; i < 10; i++) {
            id = random.nextInt(2147383647);
            if (!tagHierarchy.contains(id)) {
                return id;
            }
        }
        throw new IllegalArgumentException("Can`t generate tag id");
    }

    /**
     * Remove tag (or branch). Items that carried the tag drop the removed tags and get
     * the parent tag unless they already match it.
     */
    public void removeTag(int tagId) {
        checkTagExists(tagId);

        // Items are collected before the removal, because the tag query is evaluated against a
        // hierarchy that still contains the tag.
        List<Item> affected = findItemsWithTag(tagId);
        int parentId = tagHierarchy.getParent(tagId);
        TagQuery query = buildTagFilter(parentId);

        tagHierarchy.remove(tagId);

        for (Item item : affected) {
            storeItem(retagItem(item, parentId, query));
        }
    }

    private void checkTagExists(int tagId) {
        if (!tagHierarchy.contains(tagId)) {
            throw new IllegalArgumentException("Tag not exist, id = " + tagId);
        }
    }

    private List<Item> findItemsWithTag(int tagId) {
        return ItemSearch.filterItems(getItems(), getTagIndex(), buildTagFilter(tagId), new ItemFilter());
    }

    private TagQuery buildTagFilter(int tagId) {
        TagQuery query = new TagQuery();
        query.conditions.add(TagCondition.of(tagId));
        return query;
    }

    /**
     * Keeps only ids still present in the hierarchy, then adds parentId when the remaining set
     * does not match the parent's query; with parentId -1 nothing is added. Example: an item
     * tagged {7}, with 7 under 3, becomes {} after 7 is removed, and becomes {3} if {} does not
     * match 3's query.
     */
    private Item retagItem(Item item, int parentId, TagQuery query) {
        List<Integer> tagIds = new ArrayList<>();
        for (int i = 0, size = item.location.size(); i < size; i++) {
            if (tagHierarchy.contains(item.location.get(i))) {
                tagIds.add(item.location.get(i));
            }
        }

        TagSet location = TagSet.of(tagIds);
        if (parentId != -1 && !query.matches(tagHierarchy, location)) {
            tagIds.add(parentId);
            location = TagSet.of(tagIds);
        }
        return item.withLocation(location);
    }

    /**
     * Update tag`s name and color.
     */
    public void updateTag(TagInfo tag) {
        checkTagExists(tag.id);

        String originalName = tag.name;
        tag = tag.withName(tag.name.trim());
        int parent = tagHierarchy.getParent(tag.id);
        // The tag's own id is excluded, so keeping its current name, or changing only its case,
        // passes.
        if (!isNameAvailable(parent, tag.id, tag.name)) {
            throw new TagException(originalName, TagErrorKind.UPDATE);
        }
        // The stored TagInfo is replaced by the given object with its trimmed name; the tag's
        // parent is unchanged.
        tagHierarchy.setValue(tag.id, tag);
    }

    /**
     * Move tag (or branch) to other parent.
     *
     * @param parentId target parent, -1 for top level
     */
    public void moveTag(int tagId, int parentId) {
        checkTagExists(tagId);
        checkParentExists(parentId);

        if (tagId == parentId || tagHierarchy.isDescendant(tagId, parentId)) {
            throw new IllegalArgumentException("Wrong parent, id = " + parentId + " for tag, id = " + tagId);
        }

        String name = tagHierarchy.get(tagId).name;
        if (!isNameAvailable(parentId, tagId, name)) {
            throw new TagException(name, TagErrorKind.MOVE);
        }

        // Moving to the top level gives the tag no new ancestors, so no item can gain a related
        // pair and none are checked.
        List<Item> affected = new ArrayList<>();
        if (parentId != -1) {
            affected = findItemsWithTag(tagId);
        }

        tagHierarchy.reparent(tagId, parentId);

        // After reparenting, an item holding both the tag and its new parent may contain a pair
        // that isDescendant relates. removeCycles drops ids until none remain, and only items
        // whose set changed are stored.
        for (Item item : affected) {
            TagSet location = removeCycles(tagHierarchy, item.location);
            if (location != item.location) {
                storeItem(item.withLocation(location));
            }
        }
    }

    /**
     * Add link or file to the collection under a newly generated drive id.
     *
     * @return copy of the item with the new drive id
     */
    public <T extends Item> T addItem(T item) {
        // Rejects unknown tag ids, and tag sets where isDescendant relates one id to another,
        // before any id is generated.
        checkHierarchy(item.location);
        Item copy = item.withDriveId(generateItemId());
        storeItem(copy);
        return (T) copy;
    }

    private void checkHierarchy(TagSet tagIds) {
        int tagId = findFirstMissing(tagHierarchy, tagIds);
        if (tagId != -1) {
            throw new IllegalArgumentException("Tag not exist, id = " + tagId);
        }
        // removeCycles returns the same instance when it drops nothing, so a different instance
        // means the set held a related pair.
        if (removeCycles(tagHierarchy, tagIds) != tagIds) {
            throw new IllegalArgumentException("Wrong tags hierarchy, tags = " + tagIds);
        }
    }

    int generateItemId() {
        int id;
        for (int i = 0; i < 100; i++) {
            // Draws a number from 0 up to the bound minus one and retries on an existing drive id,
            // up to 100 times before throwing.
            id = random.nextInt(2146483647);
            if (!items.containsKey(id)) {
                return id;
            }
        }
        throw new IllegalArgumentException("Can`t generate item id");
    }

    private void storeItem(Item item) {
        // Puts by driveId, overwriting any item with that id; used for both new and changed items.
        items.put(item.driveId, item);
    }

    public void removeItem(int driveId) {
        checkItemExists(driveId);
        items.remove(driveId);
    }

    private void checkItemExists(int driveId) {
        if (!items.containsKey(driveId)) {
            throw new IllegalArgumentException("Item not exist, id = " + driveId);
        }
    }

    public void updateItem(Item item) {
        checkItemExists(item.driveId);
        checkHierarchy(item.location);
        storeItem(item);
    }

    public <T extends Item> T getItem(int driveId) {
        // Unchecked cast to the caller's T; an unknown id gives null, as HashMap.get does.
        return (T) items.get(driveId);
    }

    public Collection<Item> getItems() {
        // A live view of the current map; once restoreSnapshot replaces the map, a view taken
        // earlier keeps showing the old one.
        return items.values();
    }

    public int getItemCount() {
        return items.size();
    }

// File

    @Override
    public StorageHolder getHistory() {
        return history;
    }

    public void setAuthor(String author) {
        history.setAuthor(author);
    }

    public void setPath(Path path) {
        history.setPath(path);
    }

    @Override
    public Path getPath() {
        return history.getPath();
    }

    public void load() {
        history.load();
        // In-memory state is rebuilt from the history's current snapshot, discarding edits that
        // were never stored.
        restoreSnapshot(getState());
    }

// History
    public boolean isInError() {
        return history.isInError();
    }

    public boolean isHeadCurrent() {
        return history.isHeadCurrent();
    }

    /**
     * Appends the current state to the history; on a storage error the last stored state
     * is restored before rethrowing.
     */
    public Block applyAction(HistoryAction action) {
        try {
            TagSnapshot state = captureSnapshot(action);
            return history.appendState(state);
        } catch (IoStorageException e) {
            restoreSnapshot((TagSnapshot) history.getCurrent());
            throw e;
        }
    }

    /**
     * Latest state
     */
    public TagSnapshot getState() {
        return (TagSnapshot) history.getCurrent();
    }

// Commit support
    public boolean canUndo() {
        return history.canUndo();
    }

    public SyncPayload getLastChange() {
        return (SyncPayload) history.currentUpdate();
    }

    public TagSnapshot getPreviousState() {
        return (TagSnapshot) history.previousState();
    }

// History support
    /**
     * Undo last action.
     */
    public void undo() {
        history.undo();
        // undo only moves the history; the tree and items are then rebuilt from the new current
        // snapshot.
        restoreSnapshot(getState());
    }

    public boolean canRedo() {
        return history.hasRedo();
    }

    public List<SyncPayload> getChangeList() {
        return (List<SyncPayload>) (List) history.nextUpdates();
    }

    public TagSnapshot getStateAfter(SyncPayload update) {
        return (TagSnapshot) history.stateAfter(update);
    }

    public void redoChange(SyncPayload update) {
        history.redo(update);
        // As with undo, the live state is rebuilt after the history moves.
        restoreSnapshot(getState());
    }

    private void restoreSnapshot(TagSnapshot state) {
        // Builds a new tree and a new view over it, and copies the item map so later edits don't
        // write into the snapshot's map.
        tagHierarchy = buildTagTree(state.tags);
        tagIndex = new ReadOnlyIntTree<>(tagHierarchy);
        items = new HashMap<>(state.itemsById);
    }

// Actions
    private TagSnapshot captureSnapshot(HistoryAction action) {
        TagSnapshot state = new TagSnapshot();
        // Flattens the tree into parent-linked nodes and copies the item map, so later edits to
        // the live state leave the captured one unchanged.
        state.tags = buildNodeMap(tagHierarchy);
        state.itemsById = new HashMap<>(items);
        state.kind = action;
        return state;
    }

    public void storeSnapshot(HistoryAction action) {
        TagSnapshot state = captureSnapshot(action);
        history.commitState(state);
    }

    /**
     * Repeats passes until one adds nothing. Each pass adds nodes whose parent is -1 or already
     * placed, so a chain d levels deep needs at most d+1 passes. Nodes whose parent chain never
     * reaches -1 are never added.
     */
    static MutableIntTree<TagInfo> buildTagTree(Map<Integer, TagNode> nodeMap) {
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
            // Checked by the node's own item id, so nodes placed in an earlier pass are skipped.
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
        // Walks depth-first from the roots, so only tags reachable from -1 are recorded, each with
        // its parent id in the tree.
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

    /**
     * Returns the first id, in set order, that the tree lacks, or -1 when all are present.
     */
    static int findFirstMissing(IntTree<TagInfo> tree, TagSet idList) {
        int size = idList.size();
        for(int i = 0; i < size; i++) {
            int id = idList.get(i);
            if (tree.contains(id) == false) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Drops one related id per pass until no pair remains, returning the original instance when
     * nothing was dropped; callers compare by identity. Example: {3, 8}, with 3 at index 0 and
     * isDescendant(3, 8) true, becomes {8}.
     */
    static TagSet removeCycles(IntTree<TagInfo> tree, TagSet ids) {
        while (true) {
            int cycleNode = findCycleNode(tree, ids);
            if (cycleNode == -1) {
                return ids;
            }
            List<Integer> idList = ids.toList();
            // The cast makes List.remove drop the value cycleNode rather than the element at index
            // cycleNode.
            idList.remove((Integer)cycleNode);
            ids = TagSet.of(idList);
        }
    }

    private static int findCycleNode(IntTree<TagInfo> tree, TagSet ids) {
        int size = ids.size();
        // Tries every ordered pair of distinct positions and returns the id at i for the first
        // pair where isDescendant(ids[i], ids[j]) holds.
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
