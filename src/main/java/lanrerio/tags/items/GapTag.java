/*
 * Request with no data of its own; getId returns "GapTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class GapTag implements ActionRequest {
	public static final String className = GapTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
