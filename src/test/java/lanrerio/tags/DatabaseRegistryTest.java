package lanrerio.tags;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import lanrerio.util.JsonStore;

// settings.json written and read back with the Gson that AppRunner.createConfig builds
class DatabaseRegistryTest
{
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome()
	{
		System.setProperty("user.home", home.toString());
	}

	private static DatabaseRegistry load(Path file)
	{
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(ViewSettings.createAdapterFactory()).setPrettyPrinting().create();
		return JsonStore.loadOrCreate(file, gson, DatabaseRegistry.class);
	}

	@Test
	void writesAndReadsSettings() throws IOException
	{
		Path file = home.resolve("settings.json");
		DatabaseRegistry registry = load(file);
		assertNull(registry.getCurrentDatabase());

		DatabaseConfig db = new DatabaseConfig("db");
		db.databaseDrive = home.toString();
		db.newFilesPolicy = NewFilesPolicy.COLLECT;
		db.itemSort.setSortOrder(new SortOrder(SortKey.SIZE, true));
		db.itemView.current = db.itemView.indexOfMode(ViewMode.PREVIEW);
		db.driveNames.put(7, "USB");
		registry.addDatabase(db);
		registry.addDatabase(new DatabaseConfig("other"));
		registry.selectDatabase("db");
		registry.common.uiLanguage = Language.RUS;
		registry.common.devServer = true;
		registry.save();

		JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		assertEquals(1, json.get("current-database-index").getAsInt());
		JsonObject saved = json.getAsJsonArray("databases").get(1).getAsJsonObject();
		assertEquals("db", saved.get("database-name").getAsString());
		assertEquals("collect", saved.get("new-files-policy").getAsString());
		assertEquals("preview", saved.getAsJsonObject("item-view").getAsJsonArray("items").get(1).getAsJsonObject().get("type").getAsString());
		assertEquals("size", saved.getAsJsonObject("item-sort").getAsJsonArray("items").get(3).getAsJsonObject().get("type").getAsString());
		assertEquals("rus", json.getAsJsonObject("common").get("ui-language").getAsString());
		assertTrue(json.getAsJsonObject("common").get("dev-server").getAsBoolean());

		DatabaseRegistry read = load(file);
		DatabaseConfig current = read.getCurrentDatabase();
		assertEquals("db", current.databaseName);
		assertEquals(home.toString(), current.databaseDrive);
		assertEquals(new SortOrder(SortKey.SIZE, true), current.itemSort.getSortOrder());
		assertTrue(current.itemView.getCurrent() instanceof PreviewOptions);
		assertEquals("USB", current.driveNames.get(7));
		assertEquals(Language.RUS, read.common.uiLanguage);
		assertEquals(2, read.getDatabases().size());
	}
}
