/*
 * Request with no data of its own; getId returns "StubTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class StubTag implements ActionRequest {
	public static final String className = StubTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
