package lanrerio.tags.items;

public class PlainTag extends TagBase {
	public static final String className = PlainTag.class.getSimpleName();
	@Override
	public String getId() {
		return className;
	}
}
