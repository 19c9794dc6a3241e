/*
 * Request with no data of its own; getId returns "ProbeTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class ProbeTag implements ActionRequest {
	public static final String className = ProbeTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
