/*
 * Request with no data of its own; getId returns "KeyTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class KeyTag implements ActionRequest {
	public static final String className = KeyTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
