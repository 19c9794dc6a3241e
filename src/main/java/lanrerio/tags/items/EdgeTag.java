/*
 * Request with no data of its own; getId returns "EdgeTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class EdgeTag implements ActionRequest {
	public static final String className = EdgeTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
