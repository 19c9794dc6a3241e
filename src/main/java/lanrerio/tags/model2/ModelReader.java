/*
 * Reads a model stored as JSON files. setRoot must be called first to set the Tags and Items
 * directories and the model_data.json path under the given directory; before that, all three are
 * null. readTags and readItems parse each file in their directory whose base name is a
 * non-negative integer with a json extension and ignore all others, while readModelData parses the
 * one model file. Read and syntax failures are rethrown as ModelReadException naming the failing
 * file.
 */
package lanrerio.tags.model2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lanrerio.paths.FileNameUtils;
import lanrerio.paths.FileOps;
import lanrerio.paths.PathUtils;

public class ModelReader {

    final String ioLabel = "IO";
    final String jsonLabel = "JSON";

    private Path tagsDir = null;
    private Path itemsDir = null;
    private Path modelFile = null;

    public void setRoot(Path modelDir) {
        tagsDir = modelDir.resolve("Tags");
        itemsDir = modelDir.resolve("Items");
        modelFile = modelDir.resolve("model_data.json");
    }

    public List<Tag> readTags() {
        // try-with-resources closes the directory stream; the result follows the listing order.
        try (Stream<Path> s = FileOps.list(tagsDir)) {
            return s.filter((p) -> isNumberedJsonFile(p)) //
                    .map((file) -> parseTag(file))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    /**
     * Directories are rejected first; "12.json" is accepted, "-3.json" fails the id check,
     * "a.json" fails to parse, and "12.txt" fails the extension check. The number in the file name
     * is not compared with the id inside the file.
     */
    private boolean isNumberedJsonFile(Path p) {
        if (FileOps.isDirectory(p))
            return false;
        String fileName = PathUtils.getFileNameString(p);
        try {
            int id = Integer.parseInt(FileNameUtils.getBaseName(fileName));
            if (id < 0)
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
        if (!FileNameUtils.hasExtension(fileName, "json"))
            return false;
        return true;
    }

    private Tag parseTag(Path file) {
        try {
            String jsonStr = FileOps.readString(file);
            JsonObject jo = (JsonObject) JsonParser.parseString(jsonStr);
            Integer parentId;
            // A missing parent-id marks a root tag.
            JsonElement el = jo.get("parent-id");
            if (el != null) {
                parentId = el.getAsInt();
            } else {
                parentId = null; // root
            }
            TagInfo data = new TagInfo();
            data.id = jo.get("id").getAsInt();
            data.name = jo.get("name").getAsString();
            // Only color is optional; id and name are read without a check.
            data.color = (jo.has("color")) ? jo.get("color").getAsString() : null;
            Tag t = new Tag();
            t.parentId = parentId;
            t.data = data;
            return t;
        } catch (UncheckedIOException e) {
            throw new ModelReadException(e, file);
        } catch (JsonSyntaxException e) {
            throw new ModelReadException(e, file);
        }
    }

    public List<ItemEntry> readItems() {
        try (Stream<Path> s = FileOps.list(itemsDir)) {
            return s.filter((p) -> isNumberedJsonFile(p)) //
                    .map((file) -> parseItem(file))
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    private ItemEntry parseItem(Path file) {
        try {
            String jsonStr = FileOps.readString(file);
            JsonObject jo = JsonParser.parseString(jsonStr).getAsJsonObject();
            ItemEntry ie = new ItemEntry();
            // index, item and tags are read without a presence check.
            ie.index = jo.get("index").getAsInt();
            ie.item = parseItemData(jo.get("item").getAsJsonObject());
            ie.tagIds = parseTagIds(jo.get("tags").getAsJsonArray());
            return ie;
        } catch (UncheckedIOException e) {
            throw new ModelReadException(e, file);
        } catch (JsonSyntaxException e) {
            throw new ModelReadException(e, file);
        }
    }

    /**
     * The type string selects the subclass, and date is required for every type. A missing opened
     * gives 0, and an unknown type throws IllegalArgumentException, which parseItem does not
     * catch, so it carries no file path.
     */
    private Item parseItemData(JsonObject jo) {
        String type = jo.get("type").getAsString();
        int date = jo.get("date").getAsInt();
        JsonElement el = jo.get("opened");
        int opened = (el != null) ? el.getAsInt() : 0;
        if (type.equals("link")) {
            LinkItem item = new LinkItem();
            item.url = jo.get("url").getAsString();
            item.title = jo.get("title").getAsString();
            item.date = date;
            item.opened = opened;
            return item;
        } else if (type.equals("app")) {
            AppItem item = new AppItem();
            item.name = jo.get("name").getAsString();
            item.path = jo.get("path").getAsString();
            item.date = date;
            item.opened = opened;
            return item;
        } else if (type.equals("file")) {
            // file and folder share parseFileItem and differ only in the isFile flag.
            return parseFileItem(true, date, opened, jo);
        } else if (type.equals("folder")) {
            return parseFileItem(false, date, opened, jo);
        }
        throw new IllegalArgumentException("type = " + type);
    }

    private FileItem parseFileItem(boolean isFile, int date, int opened, JsonObject jo) {
        FileItem item = new FileItem();
        item.isFile = isFile;
        item.drive = jo.get("drive").getAsInt();
        item.folder = jo.get("folder").getAsString();
        item.name = jo.get("name").getAsString();
        // name2 and comment are optional and stay null when absent.
        JsonElement el2 = jo.get("name2");
        item.altName = (el2 != null) ? el2.getAsString() : null;
        JsonElement el3 = jo.get("comment");
        item.comment = (el3 != null) ? el3.getAsString() : null;
        item.date = date;
        item.opened = opened;
        return item;
    }

    /**
     * Copies the tag ids in array order; each element must read as an int.
     */
    private int[] parseTagIds(JsonArray jarr) {
        int[] a = new int[jarr.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = jarr.get(i).getAsInt();
        }
        return a;
    }

    public ModelData readModelData() {
        try {
            String jsonStr = FileOps.readString(modelFile);
            JsonObject jo = JsonParser.parseString(jsonStr).getAsJsonObject();
            return parseModelData(jo);
        } catch (UncheckedIOException e) {
            throw new ModelReadException(e, modelFile);
        } catch (JsonSyntaxException e) {
            throw new ModelReadException(e, modelFile);
        }
    }

    private ModelData parseModelData(JsonObject jo) {
        ModelData d = new ModelData();
        d.version = jo.get("version").getAsInt();
        d.drives = parseDriveUids(jo.get("drives").getAsJsonArray());
        return d;
    }

    /**
     * Each element must be an object with id and uid; put keeps the last of duplicate ids, so [{id
     * 1, uid 500}, {id 1, uid 600}] gives {1 to 600}.
     */
    private Map<Integer, Long> parseDriveUids(JsonArray jarr) {
        Map<Integer, Long> map = new HashMap<>();
        int cnt = jarr.size();
        for (int i = 0; i < cnt; i++) {
            JsonObject jo = jarr.get(i).getAsJsonObject();
            int id = jo.get("id").getAsInt();
            long uid = jo.get("uid").getAsLong();
            map.put(id, uid);
        }
        return map;
    }

}
