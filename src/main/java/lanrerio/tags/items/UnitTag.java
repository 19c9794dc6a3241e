/*
 * Request with no data of its own; getId returns "UnitTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class UnitTag implements ActionRequest {
	public static final String className = UnitTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
