/*
 * Preview-mode view settings; each display toggle defaults to true and is stored by Gson under its
 * show- key.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class PreviewOptions extends ViewOption
{
	@SerializedName("show-name")
	public boolean showName = true;

	@SerializedName("show-tags")
	public boolean showTags = true;

	@SerializedName("show-date")
	public boolean showDate = true;

	@SerializedName("show-other")
	public boolean showOther = true;

	public PreviewOptions()
	{
		super(ViewMode.PREVIEW);
	}
}
