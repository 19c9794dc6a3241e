/*
 * Request with no data of its own; getId returns "NodeTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class NodeTag implements ActionRequest {
	public static final String className = NodeTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
