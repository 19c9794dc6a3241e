package lanrerio.tags;

import java.nio.file.Path;

public class PathDateFilter
{
	public final Path path;
	public final Long size;
	public final Long endTime;

	public PathDateFilter()
	{
		this(null, null, null);
	}

	public PathDateFilter(Path path, Long size, Long endTime)
	{
		this.path = path;
		this.size = size;
		this.endTime = endTime;
	}

	public PathDateFilter withPath(Path path)
	{
		return new PathDateFilter(path, size, endTime);
	}

	public PathDateFilter withSize(Long size)
	{
		return new PathDateFilter(path, size, endTime);
	}

	public PathDateFilter withEndTime(Long endTime)
	{
		return new PathDateFilter(path, size, endTime);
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
