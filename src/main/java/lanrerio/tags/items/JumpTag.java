/*
 * Request with no data of its own; getId returns "JumpTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class JumpTag implements ActionRequest {
	public static final String className = JumpTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
