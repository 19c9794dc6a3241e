/*
 * Request carrying a single int index from its constructor; getId returns the simple class name,
 * "OrderTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class OrderTag implements ActionRequest {
	public static final String className = OrderTag.class.getSimpleName();
	public int index;
	public OrderTag(int index) {
		this.index = index;
	}
	@Override
	public String getId() {
		return className;
	}
}
