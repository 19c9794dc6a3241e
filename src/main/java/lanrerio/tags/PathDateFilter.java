package lanrerio.tags;

import java.nio.file.Path;

public class PathDateFilter
{
	public final Path path;
	public final Long startTime;
	public final Long endTime;

	public PathDateFilter()
	{
		this(null, null, null);
	}

	public PathDateFilter(Path path, Long startTime, Long endTime)
	{
		this.path = path;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public PathDateFilter withPath(Path path)
	{
		return new PathDateFilter(path, startTime, endTime);
	}

	public PathDateFilter withStartTime(Long startTime)
	{
		return new PathDateFilter(path, startTime, endTime);
	}

	public PathDateFilter withEndTime(Long endTime)
	{
		return new PathDateFilter(path, startTime, endTime);
	}

	public boolean hasPath()
	{
		return path != null;
	}

	public boolean hasStartTime()
	{
		return startTime != null;
	}
}
