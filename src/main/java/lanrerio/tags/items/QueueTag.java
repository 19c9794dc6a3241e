/*
 * Request with no data of its own; getId returns "QueueTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class QueueTag implements ActionRequest {
	public static final String className = QueueTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
