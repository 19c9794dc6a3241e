/*
 * Request carrying a list of file-system paths, holding the caller's list itself rather than a
 * copy; getId returns "TrailTag".
 */
package lanrerio.tags.items;

import java.nio.file.Path;
import java.util.List;
import lanrerio.actions.ActionRequest;

public class TrailTag implements ActionRequest {
	public static final String className = TrailTag.class.getSimpleName();
	public List<Path> paths;
	public TrailTag(List<Path> paths) {
		this.paths = paths;
	}
	@Override
	public String getId() {
		return className;
	}
}
