/*
 * Request holding an int index and an expanded boolean, both taken from the constructor; getId
 * returns "SwitchTag", its simple class name.
 */
package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class SwitchTag implements ActionRequest  {
	public static final String className = SwitchTag.class.getSimpleName();
	public int index;
	public boolean expanded;
	public SwitchTag(int index, boolean expanded) {
		this.index = index;
		this.expanded = expanded;
	}
	@Override
	public String getId() {
		return className;
	}
}
