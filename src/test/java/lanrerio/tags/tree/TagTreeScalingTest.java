package lanrerio.tags.tree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import lanrerio.tags.ui.Theme;
import lanrerio.widgets.DpiScaler;

// An open tag with children in the tag tree, at a display scaling whose steps don't halve down to the smallest one
class TagTreeScalingTest {

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void openTagIsLaidOutAtAnyScaling() {
		DpiScaler.setDpi(181); // a system font of 17 points: steps of 31 px down to 2 px
		Display display = new Display();
		Theme.initialize();
		try {
			Shell shell = new Shell(display);
			TagPanel tree = new TagPanel(new Canvas(shell, SWT.NONE));
			tree.addTag(-1, 0, "Files");
			String[] children = { "Images", "Documents", "Folders", "Other", "Spreadsheets and tables", "Music" };
			for (int i = 0; i < children.length; i++) {
				tree.addTag(0, i + 1, children[i]);
			}
			tree.setExpanded(0, true);
			Point size = tree.getPreferredSize(360, SWT.DEFAULT); // a tree panel 360 px wide
			assertTrue(size.x > 0 && size.y > 0);
		} finally {
			display.dispose();
		}
	}
}
