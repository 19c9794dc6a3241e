/*
 * Request with no data of its own; getId returns "IndexTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class IndexTag implements ActionRequest {
	public static final String className = IndexTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
