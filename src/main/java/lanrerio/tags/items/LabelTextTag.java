/*
 * Request carrying one label string, stored exactly as passed; getId returns the simple class
 * name, "LabelTextTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class LabelTextTag implements ActionRequest {
	public static final String className = LabelTextTag.class.getSimpleName();
	public String label;
	public LabelTextTag(String label) {
		this.label = label;
	}
	@Override
	public String getId() {
		return className;
	}
}
