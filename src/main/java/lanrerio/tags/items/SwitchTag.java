package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class SwitchTag implements ActionRequest  {
	public static final String className = SwitchTag.class.getSimpleName();
	public int index;
	public boolean flag;
	public SwitchTag(int index, boolean flag) {
		this.index = index;
		this.flag = flag;
	}
	@Override
	public String getId() {
		return className;
	}
}
