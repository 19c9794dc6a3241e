/*
 * An immutable tagged entry for a file or folder. Each with method returns a new FileItem that
 * differs from the receiver in one field, so callers replace an item rather than change it.
 * empty() gives a starting value for those calls to fill in. The Item-typed overrides forward to
 * the withX2 variants, which keep the FileItem return type.
 */
package lanrerio.tags;

import java.util.Objects;

/**
 * File item (also a folder).
 */
public class FileItem extends Item
{
	public final boolean isDirectory;
	public final int legacyDrive;
	public final String path;
	public final int drive;
	public final String folder;
	public final String name;
	public final String name2;
	public final String comment;
	public final String url;
	public final long dateCreated;
	/**
	 * A null default marks the field as unset; hasFolder and getDisplayName compare against these
	 * constants.
	 */
	public static final String DEFAULT_PATH = null;
	public static final String DEFAULT_FOLDER = null;
	public static final String DEFAULT_NAME2 = null;

	private FileItem(int driveId, TagSet location, long date, boolean isDirectory, int legacyDrive, String path, int drive, String folder, String name, String name2, String comment, String url,
			long dateCreated)
	{
		super(ItemType.FILE, driveId, location, date);
		this.isDirectory = isDirectory;
		this.legacyDrive = legacyDrive;
		this.path = path;
		this.drive = drive;
		this.folder = folder;
		this.name = name;
		this.name2 = name2;
		this.comment = comment;
		this.url = url;
		this.dateCreated = dateCreated;

		// The checks come after the assignments, but the throw still means no caller ever receives
		// an item with a null name, comment or url.
		if (name == null) throw new IllegalArgumentException();
		if (comment == null) throw new IllegalArgumentException();
		if (url == null) throw new IllegalArgumentException();
	}

	public static FileItem empty()
	{
		// The sentinels are driveId 0, -1 for date, both drives and dateCreated, empty strings for
		// the three required texts, and null for path, folder and name2. With these, hasFolder()
		// is false and getDisplayName() falls back to name.
		return new FileItem(0, Item.EMPTY, -1, false, -1, DEFAULT_PATH, -1, DEFAULT_FOLDER, "", DEFAULT_NAME2, "", "", -1L);
	}

	public FileItem copy()
	{
		// The result is equal to the receiver under equals; the same location TagSet reference is
		// passed on, not a copy.
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withDriveId2(int driveId)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withLocation2(TagSet location)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withDate2(long date)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withDirectory(boolean isDirectory)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withPath(String path)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withFolder(String folder)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withLegacyDrive(int legacyDrive)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withDrive(int drive)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withName(String name)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withName2(String name2)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withComment(String comment)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withUrl(String url)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public FileItem withDateCreated(long dateCreated)
	{
		return new FileItem(driveId, location, date, isDirectory, legacyDrive, path, drive, folder, name, name2, comment, url, dateCreated);
	}

	public boolean hasFolder()
	{
		// DEFAULT_FOLDER is null, so this reference comparison is a plain null check, and an
		// empty-string folder still counts as present.
		return folder != DEFAULT_FOLDER;
	}

	public int getEffectiveDrive()
	{
		// For example, folder "docs" with drive 2 and legacyDrive 5 gives 2; with folder null, the
		// same item gives 5.
		return hasFolder() ? drive : legacyDrive;
	}

	public String getDisplayName()
	{
		// name2 wins when it is set; otherwise the constructor-checked name is used, so the result
		// is never null.
		return name2 != DEFAULT_NAME2 ? name2 : name;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o instanceof FileItem)
		{
			FileItem other = (FileItem) o;
			// Compares every file field plus driveId, location and date through isSameBase; an
			// object of any other class is never equal.
			return isDirectory == other.isDirectory && drive == other.drive && legacyDrive == other.legacyDrive && Objects.equals(path, other.path) && Objects.equals(folder, other.folder)
					&& Objects.equals(name, other.name) && Objects.equals(name2, other.name2) && Objects.equals(comment, other.comment) && Objects.equals(url, other.url)
					&& Objects.equals(dateCreated, other.dateCreated) && isSameBase(other);
		}
		return false;
	}

	@Override
	public String toString()
	{
		// driveId, location and date are left out, and legacyDrive is printed under the label
		// drive0.
		return "{type = " + type + ", isDirectory = " + isDirectory + ", drive0 = " + legacyDrive + ", path = " + path + ", drive = " + drive + ", folder = " + folder + ", name = " + name
				+ ", name2 = " + name2 + ", comment = " + comment + ", url = " + url + ", dateCreated = " + dateCreated + "}";
	}

	@Override
	public Item withDate(long date)
	{
		return withDate2(date);
	}

	@Override
	public Item withLocation(TagSet location)
	{
		return withLocation2(location);
	}

	@Override
	public Item withDriveId(int driveId)
	{
		return withDriveId2(driveId);
	}

	@Override
	public Object clone()
	{
		// Builds a new FileItem through copy() instead of Object.clone, so no Cloneable check
		// applies.
		return copy();
	}
}
