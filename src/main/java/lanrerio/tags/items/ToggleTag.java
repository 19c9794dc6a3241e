package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class ToggleTag implements ActionRequest {
	public static final String className = ToggleTag.class.getSimpleName();
	public boolean flag;
	public ToggleTag(boolean flag) {
		this.flag = flag;
	}
	@Override
	public String getId() {
		return className;
	}
}
