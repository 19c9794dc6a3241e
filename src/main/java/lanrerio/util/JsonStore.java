/*
 * Base class for objects persisted as one JSON file. Subclasses declare their data fields; load,
 * create and loadOrCreate then attach the file, the Gson instance and the concrete class, and save
 * writes the object back. attach must have run before save, since save reads all three fields.
 */
package lanrerio.util;

import com.google.gson.Gson;
import lanrerio.paths.FileOps;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

public class JsonStore {

    /**
     * transient keeps these three fields out of the JSON that Gson writes and reads.
     */
    transient Path file;
    transient Gson gson;
    transient Class<? extends JsonStore> type;

    public static <T extends JsonStore> T load(Path file, Gson gson, Class<T> type) {
        // Returns null when the file is absent, which is the signal loadOrCreate uses to build a
        // new store.
        if (!FileOps.exists(file)) return null;
        var store = gson.fromJson(FileOps.readString(file), type);
        attach(store, file, gson, type);
        return store;
    }

    public static <T extends JsonStore> void attach(T store, Path file, Gson gson, Class<T> type) {
        store.file = file;
        store.gson = gson;
        store.type = type;
    }

    public static <T extends JsonStore> T loadOrCreate(Path file, Gson gson, Class<T> type) {
        T store = load(file, gson, type);
        if (store == null) {
            store = create(file, gson, type);
            // A new store is written at once, so the file exists after the first call.
            store.save();
        }
        return store;
    }

    public static <T extends JsonStore> T create(Path file, Gson gson, Class<T> type) {
        try {
            // The subclass needs a public no-argument constructor; any reflection failure is
            // rethrown wrapped in a RuntimeException.
            var store = type.getConstructor().newInstance();
            attach(store, file, gson, type);
            return store;
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public void save() {
        // Serialising with the stored concrete class makes Gson write the subclass fields, not
        // only those declared on JsonStore.
        FileOps.writeString(file, gson.toJson(this, type));
    }
}
