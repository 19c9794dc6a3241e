/*
 * Request carrying one text string, stored exactly as passed; getId returns the simple class name,
 * "TextTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class TextTag implements ActionRequest {
	public static final String className = TextTag.class.getSimpleName();
	public String text;
	public TextTag(String text) {
		this.text = text;
	}
	@Override
	public String getId() {
		return className;
	}
}
