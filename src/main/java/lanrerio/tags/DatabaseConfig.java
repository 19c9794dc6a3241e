/*
 * Per-database settings serialized by Gson under hyphenated keys. The name is final and set only
 * by a constructor; the no-argument constructor passes null, while every other field has a
 * default.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DatabaseConfig
{
	/**
	 * DatabaseRegistry matches configs by calling equals on this field, so a config with a null
	 * name makes that lookup throw.
	 */
	@SerializedName("database-name")
	public final String databaseName;
	
	@SerializedName("database-drive")
	public String databaseDrive;
	
	@SerializedName("auto-show-tags-mode")
	public boolean autoShowTagsMode = true;
	
	@SerializedName("new-files-policy")
	public NewFilesPolicy newFilesPolicy = NewFilesPolicy.LINK;

	@SerializedName("to-cloud")
	public boolean toCloud = false;

	@SerializedName("item-view")
	public ViewSettings itemView = new ViewSettings();

	@SerializedName("item-sort")
	public SortSettings itemSort = new SortSettings();
	
	@SerializedName("drive-names")
	public Map<Integer, String> driveNames = new HashMap<>();
	
	public DatabaseConfig()
	{
		this(null);
	}

	public DatabaseConfig(String databaseName)
	{
		this.databaseName = databaseName;
	}
}
