package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagCondition;

public class ZoneTag implements ActionRequest {
	public static final String className = ZoneTag.class.getSimpleName();
	public TagCondition item;
	public boolean flag;
	public ZoneTag(TagCondition item, boolean flag) {
		this.item = item;
		this.flag = flag;
	}
	@Override
	public String getId() {
		return className;
	}
}
