/*
 * Request holding a list of boolean arrays in masks, stored as passed; getId returns the simple
 * class name, "MaskTag".
 */
package lanrerio.tags.items;

import java.util.List;
import lanrerio.actions.ActionRequest;

public class MaskTag implements ActionRequest {
	public static final String className = MaskTag.class.getSimpleName();
	public List<boolean[]> masks;
	public MaskTag(List<boolean[]> masks) {
		this.masks = masks;
	}
	@Override
	public String getId() {
		return className;
	}
}
