/*
 * An immutable holder of an optional path, size and metadata date, where null means unset. The
 * with methods return copies with one field replaced, and the has methods test for null.
 */
package lanrerio.tags;

import java.nio.file.Path;

public class PathDateFilter
{
	public final Path path;
	public final Long size;
	public final Long metadataDate;

	public PathDateFilter()
	{
		this(null, null, null);
	}

	public PathDateFilter(Path path, Long size, Long metadataDate)
	{
		this.path = path;
		this.size = size;
		this.metadataDate = metadataDate;
	}

	public PathDateFilter withPath(Path path)
	{
		return new PathDateFilter(path, size, metadataDate);
	}

	public PathDateFilter withSize(Long size)
	{
		return new PathDateFilter(path, size, metadataDate);
	}

	public PathDateFilter withMetadataDate(Long metadataDate)
	{
		return new PathDateFilter(path, size, metadataDate);
	}

	public boolean hasPath()
	{
		return path != null;
	}

	public boolean hasSize()
	{
		return size != null;
	}
}
