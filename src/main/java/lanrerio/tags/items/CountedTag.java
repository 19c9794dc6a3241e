package lanrerio.tags.items;

import java.util.List;

public class CountedTag extends TagBase {
	public static final String className = CountedTag.class.getSimpleName();
	public int count;
	public CountedTag(List<Integer> values, int count) {
		this.values = values;
		this.count = count;
	}
	@Override
	public String getId() {
		return className;
	}
}
