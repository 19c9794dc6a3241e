/*
 * Request pairing a TagCondition with a boolean flag, both taken from the constructor; getId
 * returns "ZoneTag", so renaming the class changes the id.
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;
import lanrerio.tags.TagCondition;

public class ZoneTag implements ActionRequest {
	public static final String className = ZoneTag.class.getSimpleName();
	public TagCondition condition;
	public boolean flag;
	public ZoneTag(TagCondition condition, boolean flag) {
		this.condition = condition;
		this.flag = flag;
	}
	@Override
	public String getId() {
		return className;
	}
}
