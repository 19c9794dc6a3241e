/*
 * Request with no data of its own; getId returns "OffsetTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class OffsetTag implements ActionRequest {
	public static final String className = OffsetTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
