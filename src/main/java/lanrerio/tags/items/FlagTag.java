/*
 * Request with no data of its own; getId returns "FlagTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class FlagTag implements ActionRequest {
	public static final String className = FlagTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
