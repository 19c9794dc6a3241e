/*
 * Gson-mapped item body that holds bookmark, file and general item fields together.
 */
package lanrerio.tags.sync;

import com.google.gson.annotations.SerializedName;

public class ItemData {
		@SerializedName("tags") public int[] tagIds;
		/**
		 * The boxed Long, Integer and Boolean fields stay null when their JSON key is absent,
		 * where a primitive would read as zero or false.
		 */
		@SerializedName("date-added") public Long dateAdded;
//		BOOKMARK
		@SerializedName("url") public String url;
		@SerializedName("title") public String title;

//		FILE
		@SerializedName("is-directory") public Boolean isDirectory;
		@SerializedName("drive0") public Integer originalDrive;
		@SerializedName("path") public FilePath path;
		
//		item
		@SerializedName("drive") public Integer drive;
		@SerializedName("folder") public OptionalValue<String> folder;
		@SerializedName("name") public String name;
		@SerializedName("name2") public OptionalValue<String> alternateName;
		@SerializedName("comment") public String comment;

		@SerializedName("date-created") public Long dateCreated;
	}
