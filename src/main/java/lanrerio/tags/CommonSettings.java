/*
 * Settings shared by all databases, mapped to JSON by Gson under the hyphenated keys. The implicit
 * no-argument constructor runs these initializers, so a key missing from the stored JSON keeps the
 * default shown here.
 */
package lanrerio.tags;

import com.google.gson.annotations.SerializedName;

public class CommonSettings
{
	@SerializedName("ui-language")
	public Language uiLanguage = Language.ENG;

	@SerializedName("item-panel-date-format")
	public String itemPanelDateFormat = DateFormats.defaultPattern();

	@SerializedName("item-properties-date-format")
	public String itemPropertiesDateFormat = DateFormats.defaultPattern();

	@SerializedName("open-viewable-items-in-viewer")
	public boolean openViewableItemsInViewer = true;

	@SerializedName("show-show-tags-mode-popup")
	public boolean showShowTagsModePopup = true;

	@SerializedName("detailed-log")
	public boolean detailedLog = false;

	/**
	 * These Boolean flags default to null rather than false, so an absent key stays distinct from
	 * an explicit false.
	 */
	@SerializedName("dev-mode")
	public Boolean devMode = null;

	@SerializedName("allow-many-apps-running")
	public Boolean allowManyAppsRunning = null;

	@SerializedName("disable-heartbeats")
	public Boolean disableHeartbeats = null;

	@SerializedName("dev-server")
	public Boolean devServer = null;
}
