/*
 * Base view settings; mode is transient, so Gson never stores it, and it comes only from the
 * subclass constructor.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class ViewOption
{
	public final transient ViewMode mode;

	@SerializedName("size")
	public int size = 1;

	@SerializedName("tag-last-only")
	public boolean tagLastOnly = true;

	public ViewOption(ViewMode mode)
	{
		this.mode = mode;
	}
}
