/*
 * Keeps the known database configurations and the shared settings, persisted through JsonStore. It
 * tracks the current database by its list index. New configs go to the front of the list, so
 * adding or removing a config also shifts the stored index to keep it on the same config. Names
 * are compared exactly, and addDatabase keeps them unique.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lanrerio.util.JsonStore;

public class DatabaseRegistry extends JsonStore
{
	@SerializedName("databases")
	private List<DatabaseConfig> databases = new ArrayList<>();

	/**
	 * -1 means no database is selected; otherwise this is an index into databases.
	 */
	@SerializedName("current-database-index")
	private int currentDatabaseIndex = -1;

	@SerializedName("common")
	public CommonSettings common = new CommonSettings();

	@Override
	public void save()
	{
		super.save();
	}

	public List<DatabaseConfig> getDatabases()
	{
		return Collections.unmodifiableList(databases);
	}

	public DatabaseConfig findDatabase(String databaseName)
	{
		int index = indexOf(databaseName);
		return index != -1 ? databases.get(index) : null;
	}

	private int indexOf(String databaseName)
	{
		int count = databases.size();
		for (int i = 0; i < count; i++)
		{
			DatabaseConfig config = databases.get(i);
			// A null argument simply never matches, but a stored null name throws here.
			if (config.databaseName.equals(databaseName))
				return i;
		}
		return -1;
	}

	public DatabaseConfig getCurrentDatabase()
	{
		return currentDatabaseIndex != -1 ? databases.get(currentDatabaseIndex) : null;
	}

	public void addDatabase(DatabaseConfig config)
	{
		// Duplicate names are rejected, so each lookup by name finds at most one config.
		if (indexOf(config.databaseName) != -1)
			throw new IllegalArgumentException();
		// Inserting at position 0 shifts every existing entry up by one, so the current index
		// follows. For example, a current index of 0 becomes 1 after adding a second database.
		if (databases.isEmpty())
			databases.add(config);
		else
			databases.add(0, config);
		if (currentDatabaseIndex != -1)
			currentDatabaseIndex++;
	}

	public void selectDatabase(String databaseName)
	{
		// A null name clears the selection. An unknown name throws and leaves the current index
		// unchanged.
		if (databaseName != null)
		{
			int index = indexOf(databaseName);
			if (index == -1)
				throw new IllegalArgumentException();
			currentDatabaseIndex = index;
		}
		else
			currentDatabaseIndex = -1;
	}

	public void removeDatabase(String databaseName)
	{
		int index = indexOf(databaseName);
		if (index != -1)
		{
			databases.remove(index);
			// Removing the current entry clears the selection. Removing an entry before it shifts
			// the index down: with the current index at 2, removing index 0 leaves it at 1. An
			// unknown name is ignored.
			if (index == currentDatabaseIndex)
				currentDatabaseIndex = -1;
			else if (index < currentDatabaseIndex)
				currentDatabaseIndex--;
		}
	}
}
