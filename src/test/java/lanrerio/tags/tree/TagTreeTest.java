package lanrerio.tags.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.ui.Theme;

// The tag tree as the left pane and the type check grid use it.
class TagTreeTest {

	@TempDir
	Path tmp;

	@Test
	void highlightedTagsReadBackAsMarkedAndClearingEmptiesTheTree() {
		System.setProperty("user.home", tmp.toString());
		Theme.initialize();
		Shell shell = new Shell(Display.getDefault());
		TagCanvas2 tree = new TagCanvas2(shell);
		tree.addTag(-1, 1, "Photos");
		tree.addTag(1, 2, "Trips");
		tree.addTag(-1, 3, "Music");
		tree.setTagExpanded(1, true);
		assertTrue(tree.computeSize(300, SWT.DEFAULT, true).y > 0);

		// a check grid cell is set with setTagHighlighted and read with isTagMarked; the Cut stripes are another state
		tree.setTagHighlighted(2, true);
		tree.setTagMarked(3, true);
		assertTrue(tree.isTagMarked(2));
		assertFalse(tree.isTagMarked(3));
		assertFalse(tree.isTagMarked(1));
		tree.setTagHighlighted(2, false);
		assertFalse(tree.isTagMarked(2));

		tree.clearTags();
		assertFalse(tree.hasTag(1));
		tree.addTag(-1, 1, "Photos");
		assertTrue(tree.hasTag(1));
		shell.dispose();
	}
}
