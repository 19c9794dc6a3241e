package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagCondition;

public class ItemTag implements ActionRequest {
	public static final String className = ItemTag.class.getSimpleName();
	public TagCondition item;
	public ItemTag(TagCondition item) {
		this.item = item;
	}
	@Override
	public String getId() {
		return className;
	}
}
