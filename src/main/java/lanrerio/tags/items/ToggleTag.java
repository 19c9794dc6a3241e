/*
 * Request carrying a single flatMode boolean from its constructor; getId returns the simple class
 * name, "ToggleTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class ToggleTag implements ActionRequest {
	public static final String className = ToggleTag.class.getSimpleName();
	public boolean flatMode;
	public ToggleTag(boolean flatMode) {
		this.flatMode = flatMode;
	}
	@Override
	public String getId() {
		return className;
	}
}
