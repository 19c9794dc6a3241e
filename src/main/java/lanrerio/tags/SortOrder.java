/*
 * Pairs a sort key with a direction, stored under type and ascending; equality compares both, and
 * instanceof makes null unequal.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class SortOrder
{	
	@SerializedName("type")
	public final SortKey key;
	
	@SerializedName("ascending")
	public final boolean ascending;

	public SortOrder()
	{
		this(null, false);
	}

	public SortOrder(SortKey key, boolean ascending)
	{
		this.key = key;
		this.ascending = ascending;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof SortOrder)
		{
			SortOrder other = (SortOrder) o;
			return this.key == other.key && this.ascending == other.ascending;
		}
		return false;
	}
}
