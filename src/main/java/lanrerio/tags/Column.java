/*
 * Settings for one table column, which Gson reads and writes under the JSON keys id, show and
 * width.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class Column
{
	@SerializedName("id")
	public int columnId;

	@SerializedName("show")
	public boolean visible;

	@SerializedName("width")
	public int width;

	public Column()
	{
	}

	public Column(int columnId, boolean visible, int width)
	{
		this.columnId = columnId;
		this.visible = visible;
		this.width = width;
	}
}
