/*
 * Request with no data of its own; getId returns "HashTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class HashTag implements ActionRequest {
	public static final String className = HashTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
