/*
 * Request wrapping one TagCondition, kept as the given reference in condition; getId returns the
 * simple class name, "ItemTag".
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagCondition;

public class ItemTag implements ActionRequest {
	public static final String className = ItemTag.class.getSimpleName();
	public TagCondition condition;
	public ItemTag(TagCondition condition) {
		this.condition = condition;
	}
	@Override
	public String getId() {
		return className;
	}
}
