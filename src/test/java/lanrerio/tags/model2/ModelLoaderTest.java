package lanrerio.tags.model2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppPaths;
import lanrerio.tags.FileItem;
import lanrerio.tags.Item;
import lanrerio.tags.TagSet;
import lanrerio.tags.sort.DriveChangeListener;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.sync.TagSnapshot;
import lanrerio.util.Platform;

// Import of an old Model/ database on the home volume, then opened as a new one.
class ModelLoaderTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("user.home", home.toString());
    }

    private static void write(Path file, String json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void importsOldDatabaseAndOpensIt() throws IOException {
        Path drive = Platform.getUserHome();
        assertTrue(drive.startsWith(Path.of(System.getProperty("java.io.tmpdir"))));
        Files.createDirectories(AppPaths.resolveAppDir(drive));
        String name = Files.createTempDirectory(AppPaths.resolveAppDir(drive), "old").getFileName().toString();
        Path dir = AppPaths.resolveUserDir(drive, name);

        write(AppPaths.resolveAppDir(drive).resolve("drive_data.json"), "{\"uid\":42}");
        write(dir.resolve("Model/model_data.json"), "{\"version\":1,\"drives\":[{\"id\":3,\"uid\":42}]}");
        write(dir.resolve("Model/Tags/1.json"), "{\"id\":1,\"name\":\"Work\"}");
        write(dir.resolve("Model/Tags/2.json"), "{\"id\":2,\"name\":\"Sub\",\"parent-id\":1}");
        write(dir.resolve("Model/Items/1.json"),
            "{\"index\":1,\"item\":{\"type\":\"link\",\"date\":100,\"url\":\"http://a.example/\",\"title\":\"A\"},\"tags\":[2]}");
        write(dir.resolve("Model/Items/2.json"), "{\"index\":2,\"item\":{\"type\":\"file\",\"date\":200,"
            + "\"drive\":3,\"folder\":\"5\",\"name\":\"f.txt\",\"comment\":\"http://c.example/\"},\"tags\":[1]}");
        write(dir.resolve("Model/Items/3.json"),
            "{\"index\":3,\"item\":{\"type\":\"app\",\"date\":300,\"name\":\"x\",\"path\":\"/x\"},\"tags\":[]}");
        write(dir.resolve("Files/5/f.txt"), "hello");

        // the sequence of the "Import old database" action
        TagSnapshot snap = ModelLoader.loadModel(dir);
        Map<Integer, Long> uids = ModelLoader.loadDriveUids(dir);
        Set<Long> used = ModelLoader.collectDriveUids(snap.itemsById.values(), uids);
        assertTrue(ModelLoader.listDriveUids().containsAll(used));
        ModelLoader.remapDriveIds(snap.itemsById, uids, ModelLoader.mapDriveIds(used, name));
        ModelLoader.updateFileSizes(name, snap.itemsById);
        ModelLoader.saveModel(snap, dir, "tester");

        TagManager m = new TagManager();
        m.setListener(new DriveChangeListener() {
            public void setPathEnabled(int driveId, boolean enabled) {}
            public void removePaths(Collection<Path> parentPaths) {}
        });
        m.addFile(drive, name, null, "tester");
        assertEquals("Sub", m.getItems().get(2).name);
        assertEquals(1, m.getItems().getParent(2));
        assertEquals(2, m.getCount());
        assertEquals("A", m.<Item>getItemAt(1).asLink().title);
        assertEquals(100_000L, m.<Item>getItemAt(1).date);
        FileItem file = m.getItemAt(2);
        assertEquals("http://c.example/", file.url);
        assertEquals("", file.comment);
        assertEquals(TagSet.of(1), file.location);
        assertEquals(dir.resolve("Files/5/f.txt"), m.getItemInfo(2).path);
        assertEquals(5L, m.getItemInfo(2).startTime);
    }
}
