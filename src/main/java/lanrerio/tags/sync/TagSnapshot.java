/*
 * Holds one saved state of the tag workspace as two maps, tag id to TagNode and drive id to Item,
 * and serves as the history cursor for that state. put replays a SyncPayload onto the maps, tag
 * changes before item changes, with optional strict existence checks. get and diffFrom build the
 * payload that turns this state into another one, carrying only the other's differing fields.
 * repair adds '_Lost' placeholder roots for missing tags and strips related tag pairs from items,
 * and isConsistent reports whether the state needs that. copy gives a snapshot with fresh maps.
 */
package lanrerio.tags.sync;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lanrerio.chain.Cursor2;
import lanrerio.chain.Update;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.ItemType;
import lanrerio.tags.LinkItem;
import lanrerio.tags.TagSet;
import lanrerio.tags.TagInfo;
import lanrerio.util.IntTree;
import lanrerio.util.Triple;
import lanrerio.util.TreeEntry;

public class TagSnapshot implements Cursor2 {

    /**
     * Keyed by tag id; each TagNode holds its TagInfo and a parent id, with -1 meaning a root tag.
     * The parent links define the hierarchy, which TagTree.buildTagTree rebuilds when needed.
     */
    public HashMap<Integer, TagNode> tags = new HashMap<>();
    /**
     * Keyed by the item's driveId; the diff builders read the id back from item.driveId, so key
     * and field have to agree.
     */
    public HashMap<Integer, Item> itemsById = new HashMap<>();
    /**
     * Set by TagTree.captureSnapshot; equals and duplicate ignore it.
     */
    public HistoryAction kind;

    /**
     * Copies both maps into new HashMaps, so a later put or repair on the copy leaves this
     * snapshot's maps alone; the TagNode and Item values are shared, and kind stays null on the
     * copy.
     */
    public TagSnapshot duplicate() {
        TagSnapshot state = new TagSnapshot();
        state.tags = new HashMap<>(tags);
        state.itemsById = new HashMap<>(itemsById);
        return state;
    }

    /**
     * Equality looks only at the two maps, so states produced by different actions can still
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TagSnapshot) {
            TagSnapshot state = (TagSnapshot) o;
            return tags.equals(state.tags) && itemsById.equals(state.itemsById);
        }
        return false;
    }

// Cursor2

    @Override
    public void put(Update u, boolean strict) {
        // Any Update given to this cursor has to be a SyncPayload, or the cast throws. Either list
        // may be null and is then skipped.
        SyncPayload update = (SyncPayload) u;
        applyTagChanges(update.tagUpdates, strict);
        applyItemChanges(update.itemUpdates, strict);
    }

    private void applyTagChanges(List<TagUpdate> updates, boolean strict) {
        // A null list means no changes of that kind, which is what diffTags returns when it finds
        // none.
        if (updates == null) {
            return;
        }
        for (TagUpdate update : updates) {
            applyTagChange(update, strict);
        }
    }

    /**
     * In strict mode, a CREATE for an existing id or an UPDATE or DELETE for a missing id throws.
     * Otherwise CREATE overwrites, DELETE of a missing id does nothing, and UPDATE of a missing id
     * is skipped by the null check below.
     */
    private void applyTagChange(TagUpdate update, boolean strict) {
        switch (update.action) {
            case CREATE:
                checkTagAbsent(update.id, strict);
                // A new tag starts as a root whose TagInfo carries only the id; any parent, name
                // or color comes from the edit.
                TagNode node = TagNode.createRoot().withItem(TagInfo.empty().withId(update.id));
                tags.put(update.id, applyTagEdit(node, update.tag));
                break;

            case UPDATE:
                checkTagPresent(update.id, strict);
                node = tags.get(update.id);
                if (node == null) {
                    // Only reachable when strict is false; returning ends just this update,
                    // because applyTagChanges calls this method once per update.
                    return;
                }
                tags.put(update.id, applyTagEdit(node, update.tag));
                break;

            case DELETE:
                checkTagPresent(update.id, strict);
                tags.remove(update.id);
                break;

            default:
                throw new IllegalArgumentException("Unexpected value: " + update.action);
        }
    }

    private void checkTagAbsent(int id, boolean strict) {
        if (strict && tags.containsKey(id)) {
            throw new IllegalArgumentException("Tag already exist, id = " + id);
        }
    }

    private void checkTagPresent(int id, boolean strict) {
        if (strict && !tags.containsKey(id)) {
            throw new IllegalArgumentException("Tag not exist, id = " + id);
        }
    }

    /**
     * A null field in TagData means leave it unchanged. Color arrives wrapped, so a non-null
     * wrapper can carry a null value and clear the color, which a bare null could not express.
     */
    private TagNode applyTagEdit(TagNode tag, TagData tagData) {
        if (tagData.parentId != null) {
            tag = tag.withParentId(tagData.parentId);
        }
        if (tagData.name != null) {
            tag = tag.withItem(tag.item.withName(tagData.name));
        }
        if (tagData.color != null) {
            tag = tag.withItem(tag.item.withColor(tagData.color.value));
        }
        return tag;
    }

    private void applyItemChanges(List<ItemUpdate> updates, boolean strict) {
        if (updates == null) {
            return;
        }
        for (ItemUpdate update : updates) {
            applyItemChange(update, strict);
        }
    }

    /**
     * Same existence rules as for tags: strict throws on a conflict; non-strict overwrites on
     * CREATE and ignores missing ids on UPDATE and DELETE.
     */
    private void applyItemChange(ItemUpdate update, boolean strict) {
        switch (update.action) {
            case CREATE:
                checkItemAbsent(update.id, strict);
                // The type is read only on CREATE; an UPDATE edits the stored item as whatever
                // type it already has.
                Item item = createItem(update.type).withDriveId(update.id);
                itemsById.put(update.id, applyItemEdit(item, update.item));
                break;

            case UPDATE:
                checkItemPresent(update.id, strict);
                item = itemsById.get(update.id);
                if (item == null) {
                    return;
                }
                itemsById.put(update.id, applyItemEdit(item, update.item));
                break;

            case DELETE:
                checkItemPresent(update.id, strict);
                itemsById.remove(update.id);
                break;

            default:
                throw new IllegalArgumentException("Unexpected value: " + update.action);
        }
    }

    private void checkItemAbsent(int id, boolean strict) {
        if (strict && itemsById.containsKey(id)) {
            throw new IllegalArgumentException("Item already exist, id = " + id);
        }
    }

    private void checkItemPresent(int id, boolean strict) {
        if (strict && !itemsById.containsKey(id)) {
            throw new IllegalArgumentException("Item not exist, id = " + id);
        }
    }

    /**
     * Only LINK and FILE can be built; any other type throws, both when applying and when diffing
     * a CREATE.
     */
    private Item createItem(ItemType type) {
        switch (type) {
            case LINK:
                return LinkItem.empty();
            case FILE:
                return FileItem.empty();
            default:
                throw new IllegalArgumentException("Unexpected value: " + type);
        }
    }

    /**
     * Type-specific fields are applied first, then tag ids and date added, which every item has.
     */
    private Item applyItemEdit(Item item, ItemData data) {
        switch (item.type) {
            case LINK:
                item = applyLinkEdit(item.asLink(), data);
                break;
            case FILE:
                item = applyFileEdit(item.asFile(), data);
                break;
            default:
                throw new IllegalArgumentException("Unexpected value: " + item.type);
        }
        return applyCommonEdit(item, data);
    }

    private LinkItem applyLinkEdit(LinkItem link, ItemData data) {
        if (data.url != null) {
            link = link.withUrl(data.url);
        }
        if (data.title != null) {
            link = link.withTitle(data.title);
        }
        return link;
    }

    /**
     * Each field is applied only when present. Path, folder and alternate name arrive wrapped and
     * are read through .value, matching how diffFile wraps them.
     */
    private FileItem applyFileEdit(FileItem file, ItemData data) {
        if (data.isDirectory != null) {
            file = file.withDirectory(data.isDirectory);
        }
        if (data.originalDrive != null) {
            file = file.withLegacyDrive(data.originalDrive);
        }
        if (data.path != null) {
            file = file.withPath(data.path.value);
        }
        if (data.drive != null) {
            file = file.withDrive(data.drive);
        }
        if (data.folder != null) {
            file = file.withFolder(data.folder.value);
        }
        if (data.name != null) {
            file = file.withName(data.name);
        }
        if (data.alternateName != null) {
            file = file.withName2(data.alternateName.value);
        }
        if (data.comment != null) {
            file = file.withComment(data.comment);
        }
        if (data.url != null) {
            file = file.withUrl(data.url);
        }
        if (data.dateCreated != null) {
            file = file.withDateCreated(data.dateCreated);
        }
        return file;
    }

    private Item applyCommonEdit(Item item, ItemData data) {
        if (data.tagIds != null) {
            // tagIds replaces the item's whole tag set rather than adding to it.
            item = item.withLocation(TagSet.of(data.tagIds));
        }
        if (data.dateAdded != null) {
            item = item.withDate(data.dateAdded);
        }
        return item;
    }

    @Override
    public Update get(Cursor2 previous) {
        // Same result as diffFrom.
        return diffFrom(previous);
    }

    /**
     * Builds the payload that, put onto this snapshot, yields previous. Ids only here become
     * DELETEs, ids only in previous become CREATEs, and changed shared ids become UPDATEs holding
     * previous's values. Example: this has tag 4 named 'a' and previous names it 'b', so the
     * result holds one UPDATE for 4 with name 'b'. The first constructor argument is always 0, and
     * the kind is previous.kind.
     */
    public SyncPayload diffFrom(Cursor2 previous) {
        TagSnapshot old = (TagSnapshot) previous;
        return new SyncPayload(0, diffTags(old.tags), diffItems(old.itemsById), old.kind);
    }

    private List<TagUpdate> diffTags(HashMap<Integer, TagNode> old) {
        Triple<Set<Integer>, Set<Integer>, Set<Integer>> separation = splitKeys(tags.keySet(), old.keySet());
        List<TagUpdate> updates = new ArrayList<>();

        for (Integer key : separation.leftOnly) {
            updates.add(buildTagDelete(tags.get(key)));
        }
        for (Integer key : separation.rightOnly) {
            updates.add(buildTagCreate(old.get(key)));
        }
        for (Integer key : separation.common) {
            TagNode tag = tags.get(key);
            TagNode oldTag = old.get(key);
            if (!tag.equals(oldTag)) {
                updates.add(buildTagUpdate(tag, oldTag));
            }
        }
        // Returns null rather than an empty list, so applyTagChanges skips it on the other side.
        return !updates.isEmpty() ? updates : null;
    }

    /**
     * Returns (common, leftOnly, rightOnly) built on fresh HashSets; calling retainAll or
     * removeAll on the keySet views directly would delete entries from the live maps.
     */
    private Triple<Set<Integer>, Set<Integer>, Set<Integer>> splitKeys(Set<Integer> set1, Set<Integer> set2) {
        HashSet<Integer> common = new HashSet<>(set1);
        common.retainAll(set2);

        HashSet<Integer> leftOnly = new HashSet<>(set1);
        leftOnly.removeAll(common);

        HashSet<Integer> rightOnly = new HashSet<>(set2);
        rightOnly.removeAll(common);

        return new Triple<>(common, leftOnly, rightOnly);
    }

    private TagUpdate buildTagDelete(TagNode tag) {
        TagUpdate update = new TagUpdate(TagAction.DELETE);
        update.id = tag.item.id;
        return update;
    }

    private TagUpdate buildTagCreate(TagNode node) {
        TagUpdate update = new TagUpdate(TagAction.CREATE);
        update.id = node.item.id;
        // Compared against TagNode.createRoot(), so fields equal to a new root's values are left
        // out of the CREATE.
        update.tag = diffTagEdit(TagNode.createRoot(), node);
        return update;
    }

    private TagUpdate buildTagUpdate(TagNode node, TagNode oldNode) {
        TagUpdate update = new TagUpdate(TagAction.UPDATE);
        update.id = node.item.id;
        update.tag = diffTagEdit(node, oldNode);
        return update;
    }

    /**
     * Records previous's value for each differing field and leaves the rest null, which
     * applyTagEdit reads as unchanged.
     */
    private TagData diffTagEdit(TagNode node, TagNode oldNode) {
        TagData data = new TagData();
        if (!Objects.equals(node.parentId, oldNode.parentId)) {
            data.parentId = oldNode.parentId;
        }
        if (!Objects.equals(node.item.name, oldNode.item.name)) {
            data.name = oldNode.item.name;
        }
        if (!Objects.equals(node.item.color, oldNode.item.color)) {
            data.color = new OptionalValue<>(oldNode.item.color);
        }
        return data;
    }

    private List<ItemUpdate> diffItems(HashMap<Integer, Item> old) {
        Triple<Set<Integer>, Set<Integer>, Set<Integer>> separation = splitKeys(itemsById.keySet(), old.keySet());
        List<ItemUpdate> updates = new ArrayList<>();

        for (Integer key : separation.leftOnly) {
            updates.add(buildItemDelete(itemsById.get(key)));
        }
        for (Integer key : separation.rightOnly) {
            updates.add(buildItemCreate(old.get(key)));
        }
        for (Integer key : separation.common) {
            Item item = itemsById.get(key);
            Item oldItem = old.get(key);
            if (!item.equals(oldItem)) {
                updates.add(buildItemUpdate(item, oldItem));
            }
        }
        return !updates.isEmpty() ? updates : null;
    }

    private ItemUpdate buildItemDelete(Item item) {
        ItemUpdate update = new ItemUpdate(ItemAction.DELETE);
        update.id = item.driveId;
        return update;
    }

    private ItemUpdate buildItemCreate(Item item) {
        ItemUpdate update = new ItemUpdate(ItemAction.CREATE);
        update.id = item.driveId;
        update.type = item.type;
        // Diffs against an empty item of the same type, so the CREATE carries only non-default
        // fields. Sets type because applyItemChange needs it to choose between LinkItem and
        // FileItem.
        update.item = diffItemEdit(createItem(item.type), item);
        return update;
    }

    private ItemUpdate buildItemUpdate(Item item, Item oldItem) {
        ItemUpdate update = new ItemUpdate(ItemAction.UPDATE);
        update.id = item.driveId;
        // No type is sent for an UPDATE; the receiving side keeps the type of its stored item.
        update.item = diffItemEdit(item, oldItem);
        return update;
    }

    /**
     * The branch is chosen by item.type, and oldItem is converted the same way, so both are
     * expected to share a type.
     */
    private ItemData diffItemEdit(Item item, Item oldItem) {
        ItemData data = new ItemData();
        diffCommon(item, oldItem, data);
        switch (item.type) {
            case LINK:
                diffLink(item.asLink(), oldItem.asLink(), data);
                break;
            case FILE:
                diffFile(item.asFile(), oldItem.asFile(), data);
                break;
            default:
                throw new IllegalArgumentException("Unexpected value: " + item.type);
        }
        return data;
    }

    private void diffCommon(Item item, Item oldItem, ItemData data) {
        if (!Objects.equals(item.location, oldItem.location)) {
            // Sends the previous item's whole tag set as an array, matching the replace-all
            // behaviour of applyCommonEdit.
            data.tagIds = oldItem.location.toArray();
        }
        if (!Objects.equals(item.date, oldItem.date)) {
            data.dateAdded = oldItem.date;
        }
    }

    private void diffLink(LinkItem link, LinkItem oldLink, ItemData data) {
        if (!Objects.equals(link.url, oldLink.url)) {
            data.url = oldLink.url;
        }
        if (!Objects.equals(link.title, oldLink.title)) {
            data.title = oldLink.title;
        }
    }

    private void diffFile(FileItem file, FileItem oldFile, ItemData data) {
        if (!Objects.equals(file.isDirectory, oldFile.isDirectory)) {
            data.isDirectory = oldFile.isDirectory;
        }
        if (!Objects.equals(file.legacyDrive, oldFile.legacyDrive)) {
            data.originalDrive = oldFile.legacyDrive;
        }
        if (!Objects.equals(file.path, oldFile.path)) {
            data.path = new FilePath(oldFile.path);
        }
        if (!Objects.equals(file.drive, oldFile.drive)) {
            data.drive = oldFile.drive;
        }
        if (!Objects.equals(file.folder, oldFile.folder)) {
            data.folder = new OptionalValue<>(oldFile.folder);
        }
        if (!Objects.equals(file.name, oldFile.name)) {
            data.name = oldFile.name;
        }
        if (!Objects.equals(file.name2, oldFile.name2)) {
            data.alternateName = new OptionalValue<>(oldFile.name2);
        }
        if (!Objects.equals(file.comment, oldFile.comment)) {
            data.comment = oldFile.comment;
        }
        if (!Objects.equals(file.url, oldFile.url)) {
            data.url = oldFile.url;
        }
        if (!Objects.equals(file.dateCreated, oldFile.dateCreated)) {
            data.dateCreated = oldFile.dateCreated;
        }
    }

    /**
     * Create placeholder root tags for missing parents and for tags referenced by items,
     * and remove cyclic tag references from items.
     */
    @Override
    public void repair() {
        // create missing parent tags
        HashMap<Integer, TagNode> newTags = tags.entrySet().stream()
                .filter(entry -> entry.getValue().parentId == -1)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, HashMap::new));
        // newTags starts with every root tag, so placeholder names are picked unique among roots.
        // A placeholder is added only once per missing parent id. Example: tags 5 and 6 both have
        // missing parent 9 and no root is named '_Lost1', so one root 9 named '_Lost1' is created.
        for (Map.Entry<Integer, TagNode> entry : tags.entrySet()) {
            TagNode node = entry.getValue();
            if (node.parentId != -1) {
                if (!tags.containsKey(node.parentId) && !newTags.containsKey(node.parentId)) {
                    String name = uniqueLostName(namesOfItems(newTags.values()));
                    TagInfo tag = TagInfo.empty().withId(node.parentId).withName(name);
                    newTags.put(tag.id, TagNode.createRoot().withParentId(-1).withItem(tag));
                }
            }
        }
        // Merged after the loop because putting into tags while iterating its entrySet would throw
        // ConcurrentModificationException; the root entries in newTags are the same objects
        // already in tags.
        tags.putAll(newTags);

        // auto-create missed tags
        IntTree<TagInfo> tagsClone = TagTree.buildTagTree(tags);
        // Tags whose parent chain never reaches a root are absent from tagsClone, so item
        // references to them count as missing here and get a root placeholder with the same id.
        for (Map.Entry<Integer, Item> entry : itemsById.entrySet()) {
            Item item = entry.getValue();
            // add missed tags
            for (int i = 0, size = item.location.size(); i < size; i++) {
                int tagId = item.location.get(i);
                if (!tagsClone.contains(tagId)) {
                    // Names are checked against the current roots of tagsClone, which include
                    // placeholders added for earlier ids. Two missing ids therefore get '_Lost1'
                    // and '_Lost2' when those names are free.
                    String name = uniqueLostName(namesOfTags(tagsClone.getChildValues(-1)));
                    TagInfo tag = TagInfo.empty().withId(tagId).withName(name);
                    tagsClone.add(-1, tag.id, tag);
                }
            }
            // remove cyclic tags
            TagSet ids = TagTree.removeCycles(tagsClone, item.location);
            // removeCycles returns the same TagSet instance when nothing was dropped, so an
            // identity check detects a change. setValue on the entry is allowed while iterating.
            if (ids != item.location) {
                entry.setValue(item.withLocation(ids));
            }
        }
        // Rebuilding the map from the tree drops any tag whose parent chain never reached a root
        // and records every placeholder.
        tags = TagTree.buildNodeMap(tagsClone);
    }

    private List<String> namesOfItems(Collection<TagNode> items) {
        return items.stream()
                .map(item -> item.item.name)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private List<String> namesOfTags(List<TagInfo> tags) {
        return tags.stream()
                .map(item -> item.name)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Tries '_Lost1' through '_Lost99' in order and returns the first name not in the collection,
     * comparing exactly and case-sensitively; if all 99 are taken it throws.
     */
    private String uniqueLostName(Collection<String> tags) {
        for (int i = 1; i < 100; i++) {
            String name = "_Lost" + i;
            if (!tags.contains(name)) {
                return name;
            }
        }
        throw new IllegalArgumentException("Can't generate lost tag name");
    }

    @Override
    public boolean isConsistent() {
        IntTree<TagInfo> tagsClone = TagTree.buildTagTree(tags);
        // buildTagTree leaves out tags whose parent chain never reaches a root, so a smaller tree
        // means some tag is unreachable.
        if (tagsClone.size() != tags.size()) {
            return false;
        }
        // Sibling names must be distinct under every parent, starting at the roots.
        if (!isValidSiblings(tagsClone, -1)) {
            return false;
        }
        for (Map.Entry<Integer, Item> entry : itemsById.entrySet()) {
            Item item = entry.getValue();
            if (TagTree.findFirstMissing(tagsClone, item.location) != -1) {
                return false;
            }
            // Identity comparison again: a new TagSet means the item held a pair of ids that
            // isDescendant relates.
            if (TagTree.removeCycles(tagsClone, item.location) != item.location) {
                return false;
            }
        }
        return true;
    }

    private boolean isValidSiblings(IntTree<TagInfo> tags, int parent) {
        List<TreeEntry<TagInfo>> children = tags.getChildEntries(parent);
        // distinct() compares names with equals, so this check is case-sensitive; a repeated name
        // leaves fewer unique names than children.
        int uniques = (int) children.stream().map(entry -> entry.value.name).distinct().count();
        if (children.size() != uniques) {
            return false;
        }
        for (TreeEntry<TagInfo> child : children) {
            // Recurses only into children that have children of their own; a leaf has no sibling
            // group below it to check.
            if (tags.hasChildren(child.id) && !isValidSiblings(tags, child.id)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Cursor2 copy() {
        // Goes through duplicate, so the copy has fresh maps and no kind.
        return duplicate();
    }
}
