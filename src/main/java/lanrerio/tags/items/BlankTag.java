/*
 * Request with no data of its own; getId returns "BlankTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class BlankTag implements ActionRequest {
	public static final String className = BlankTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
