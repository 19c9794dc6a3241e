package lanrerio.tags.items;

import lanrerio.actions.ActionRequest;

public class PairTag implements ActionRequest {
	public static final String className = PairTag.class.getSimpleName();
	public int x;
	public int y;
	public PairTag(int x, int y) {
		this.x = x;
		this.y = y;
	}
	@Override
	public String getId() {
		return className;
	}
}
