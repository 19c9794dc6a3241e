/*
 * Request with no data of its own; getId returns "PathTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class PathTag implements ActionRequest {
	public static final String className = PathTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
