/*
 * Request carrying a list of file-system paths, holding the caller's list itself rather than a
 * copy; getId returns "ListPathTag".
 */
package lanrerio.tags.items;

import java.nio.file.Path;
import java.util.List;
import lanrerio.actions.ActionRequest;

public class ListPathTag implements ActionRequest {
	public static final String className = ListPathTag.class.getSimpleName();
	public List<Path> paths;
	public ListPathTag(List<Path> paths) {
		this.paths = paths;
	}
	@Override
	public String getId() {
		return className;
	}
}
