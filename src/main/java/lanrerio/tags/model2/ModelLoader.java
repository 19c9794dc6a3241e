/*
 * Turns a model stored as JSON files under a "Model" directory into a TagSnapshot, and writes a
 * snapshot as a STATE block under "Database". The rest are static helpers that share no state and
 * move file items between drives: loadDriveUids and collectDriveUids give drive id to uid and the
 * uids in use, mapDriveIds turns those uids into drive ids of the mounted roots, and remapDriveIds
 * applies both maps to the items. updateDatesCreated separately fills created dates from the files
 * on disk.
 */
package lanrerio.tags.model2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lanrerio.chain.FileBlockStorage;
import lanrerio.chain.IoStorageException;
import lanrerio.paths.FileOps;
import lanrerio.tags.AppPaths;
import lanrerio.tags.TagInfo;
import lanrerio.tags.TagSet;
import lanrerio.tags.Item;
import lanrerio.tags.VolumeLocator;
import lanrerio.tags.sort.DriveLoadError;
import lanrerio.tags.sort.DriveLoadException;
import lanrerio.tags.sort.DriveRegistry;
import lanrerio.tags.sort.FileDates;
import lanrerio.tags.sync.HistoryAction;
import lanrerio.tags.sync.SyncPayloadSerializer;
import lanrerio.tags.sync.TagNode;
import lanrerio.tags.sync.TagSnapshot;

public class ModelLoader {

    public static TagSnapshot loadModel(Path dir) {
        TagSnapshot snap = new TagSnapshot();

        Path modelDir = dir.resolve("Model");
        ModelReader reader = new ModelReader();
        reader.setRoot(modelDir);

        List<Tag> oldTags = reader.readTags();
        List<ItemEntry> oldItems = reader.readItems();

        // Tags are keyed by id, and on duplicate ids the first tag is kept.
        snap.tags = oldTags.stream()
                .collect(Collectors.toMap((t) -> t.data.id, (t) -> toTagNode(t), (t1, t2) -> t1, HashMap::new));

        // toItem sets driveId from the entry index, so each item is keyed by its entry index; app
        // entries become null and are filtered out, and duplicates keep the first.
        snap.itemsById = oldItems.stream().map((ie) -> toItem(ie))
                .filter((ie) -> ie != null).collect(Collectors.toMap((ie) -> ie.driveId, (ie) -> ie, (ie1, ie2) -> ie1, HashMap::new));
        // Runs only after both maps are filled.
        snap.repair();
        return snap;
    }

    private static TagNode toTagNode(Tag t) {
        // A root tag, whose parent id is null, gets parent id -1.
        return TagNode.createRoot().withParentId((t.parentId != null) ? t.parentId : -1).withItem(toTagInfo(t.data));
    }

    private static TagInfo toTagInfo(lanrerio.tags.model2.TagInfo ti) {
        return TagInfo.empty().withId(ti.id).withName(ti.name).withColor(ti.color);
    }

    private static Item toItem(ItemEntry ie) {
        lanrerio.tags.model2.Item i = ie.item;
        Item r = toItemBody(i);
        if (r == null)
            return null;
        // 1000L makes the product a long, so a stored date of 5 becomes 5000L with no int
        // overflow.
        r = r.withDriveId(ie.index).withDate(1000L * i.date).withLocation(TagSet.of(ie.tagIds));
        return r;
    }

    private static Item toItemBody(lanrerio.tags.model2.Item i) {
        switch (i.getKind()) {
        case FILE: {
            lanrerio.tags.model2.FileItem fe = (lanrerio.tags.model2.FileItem) i;
            // A null comment becomes empty; a comment that UrlUtils sees as a URL moves to the url
            // field, and the comment is left empty.
            String s = (fe.comment != null) ? fe.comment : "";
            String u = "";
            if (lanrerio.tags.UrlUtils.isUrl(s)) {
                u = s;
                s = "";
            }
            // A folder entry, with isFile false, becomes a directory item.
            return lanrerio.tags.FileItem.empty().withDirectory(!fe.isFile).withDrive(fe.drive).withFolder(fe.folder).withName(fe.name).withName2(fe.altName)
                    .withComment(s).withUrl(u);
        }
        case LINK: {
            lanrerio.tags.model2.LinkItem le = (lanrerio.tags.model2.LinkItem) i;
            return lanrerio.tags.LinkItem.empty().withUrl(le.url).withTitle(le.title);
        }
        // App entries have no counterpart and are dropped by loadModel.
        case APP:
            return null;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the drive id to uid map from model_data.json; read or syntax failures come up as
     * ModelReadException.
     */
    public static Map<Integer, Long> loadDriveUids(Path dir) {
        Path modelDir = dir.resolve("Model");
        ModelReader reader = new ModelReader();
        reader.setRoot(modelDir);

        ModelData mdata = reader.readModelData();

        return mdata.drives;
    }

    /**
     * For each file item, resolves its path through a DriveRegistry loaded for dbName and, when
     * the file exists, replaces the entry with a copy whose created date is the earliest time
     * FileDates reports, or -1 if it reports none. Other items, and paths that are null or
     * missing, stay unchanged; setValue swaps values without changing keys, so the iteration goes
     * on.
     */
    public static void updateDatesCreated(String dbName, HashMap<Integer, Item> items) {
        DriveRegistry driveRegistry = new DriveRegistry();
        driveRegistry.load(dbName, null);

        for (Map.Entry<Integer, Item> e : items.entrySet()) {
            Item item = e.getValue();
            if (!item.isFile()) {
                continue;
            }
            lanrerio.tags.FileItem fi = item.asFile();
            Path p = driveRegistry.resolveFile(fi.drive, null, fi.folder, fi.getDisplayName());
            if (p != null && FileOps.exists(p)) {
                lanrerio.tags.FileItem fi2 = fi.withDateCreated(readDateCreated(p));
                e.setValue(fi2);
            }
        }
    }

    private static long readDateCreated(Path p) {
        Long d = FileDates.getEarliestTime(p);
        return (d != null) ? d : -1;
    }

    /**
     * Creates the Database directory, wrapping a failure in IoStorageException with that
     * directory. It sets the passed model's kind to STATE, changing the argument, then diffs an
     * empty snapshot against it so the block carries the whole model, and appends that with actor
     * as author.
     */
    public static void saveModel(TagSnapshot model, Path dir, String actor) {
        Path dbDir = dir.resolve("Database");
        try {
            FileOps.createDirectories(dbDir);
        } catch (UncheckedIOException ex) {
            throw new IoStorageException(ex, dbDir);
        }
        FileBlockStorage storageWriter = new FileBlockStorage();
        storageWriter.setConverter(new SyncPayloadSerializer());
        storageWriter.setPath(dbDir);
        storageWriter.setAuthor(actor);
        model.kind = HistoryAction.STATE;
        var diff = new TagSnapshot().diffFrom(model);
        storageWriter.appendBlock(-1L, true, diff);
    }

    /**
     * Gathers the uid of each file item's drive; a drive id missing from driveUids adds null to
     * the set.
     */
    public static Set<Long> collectDriveUids(Collection<Item> items, Map<Integer, Long> driveUids) {
        Set<Long> set = new HashSet<>();
        for (Item item : items) {
            if (item.isFile()) {
                lanrerio.tags.FileItem fi = item.asFile();
                Long uid = driveUids.get(fi.drive);
                set.add(uid);
            }
        }
        return set;
    }

    /**
     * Reads the uid from each default root's drive_data.json; roots without the file are skipped,
     * and a root whose file fails to read or parse has its stack trace printed and is skipped, so
     * one bad drive does not stop the others.
     */
    public static Set<Long> listDriveUids() {
        List<Path> drives = VolumeLocator.listRoots(null);
        Set<Long> set = new HashSet<>();
        for (Path p : drives) {
            try {
                Long uid = readDriveUid(p);
                if (uid != null)
                    set.add(uid);
            } catch (DriveLoadException e) {
                e.printStackTrace();
            }
        }
        return set;
    }

    /**
     * Returns null when the drive has no drive_data.json; read failures become DriveLoadException
     * with IO and syntax failures with JSON, both naming the drive root.
     */
    private static Long readDriveUid(Path driveRoot) {
        Path dir = AppPaths.resolveAppDir(driveRoot);
        Path file = dir.resolve("drive_data.json");
        if (!FileOps.exists(file))
            return null;
        try {
            return parseDriveUid(file);
        } catch (UncheckedIOException e) {
            throw new DriveLoadException(e, driveRoot, DriveLoadError.IO);
        } catch (JsonSyntaxException e) {
            throw new DriveLoadException(e, driveRoot, DriveLoadError.JSON);
        }
    }

    private static long parseDriveUid(Path file) {
        String json = FileOps.readString(file);
        JsonElement jel = JsonParser.parseString(json);
        JsonObject o = jel.getAsJsonObject();
        return o.get("uid").getAsLong();
    }

    /**
     * For each default root whose uid is in uids, asks a registry loaded for dbName for that
     * root's drive id and maps uid to it. Unlike listDriveUids, a DriveLoadException from any root
     * propagates here.
     */
    public static Map<Long, Integer> mapDriveIds(Set<Long> uids, String dbName) {
        Map<Long, Integer> map = new HashMap<>();
        DriveRegistry driveRegistry = new DriveRegistry();
        driveRegistry.load(dbName, null);
        List<Path> drives = VolumeLocator.listRoots(null);
        for (Path p : drives) {
            Long uid = readDriveUid(p);
            if (uids.contains(uid)) {
                Integer driveId = driveRegistry.createDriveId(p);
                map.put(uid, driveId);
            }
        }
        return map;
    }

    /**
     * Maps each file item's drive id to a uid through driveUids, then to a new id through
     * driveIds; with driveUids {2 to 77} and driveIds {77 to 5}, an item on drive 2 moves to drive
     * 5. Items whose uid has no new id keep their drive.
     */
    public static void remapDriveIds(HashMap<Integer, Item> items, Map<Integer, Long> driveUids, Map<Long, Integer> driveIds) {
        for (Map.Entry<Integer, Item> e : items.entrySet()) {
            Item item = e.getValue();
            if (!item.isFile()) {
                continue;
            }
            lanrerio.tags.FileItem fi = item.asFile();
            Long uid = driveUids.get(fi.drive);
            Integer newId = driveIds.get(uid);
            if (newId != null) {
                lanrerio.tags.FileItem fi2 = fi.withDrive(newId);
                e.setValue(fi2);
            }
        }
    }

}
