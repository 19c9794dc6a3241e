/*
 * Double-buffered SWT canvas that owns a single TagPanel and forwards tag creation, expand and
 * check state, icon enabling and handler registration to it.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import lanrerio.widgets.EventHandler;

/**
 * Canvas hosting the tags panel.<br/>
 * Responsible for:
 * <ul>
 * <li>Size definition [width; height] - height is measured according to
 * tags content.
 * </ul>
 */
public class TagCanvas extends Canvas {
	private TagPanel panel;

	public TagCanvas(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		// The panel is created with this canvas as its parent control.
		this.panel = new TagPanel(this);
	}

	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		// The height hint is ignored; height always comes from the tag content at the given width.
		return panel.getPreferredSize(widthHint, SWT.DEFAULT);
	}

	public void addTagHandler(int eventType, EventHandler handler) {
		panel.addHandler(eventType, handler);
	}

	public void addTag(int parentId, int tagId, String caption) {
		panel.addTag(parentId, tagId, caption);
	}

	public void setExpanded(int tagId, boolean check) {
		panel.setExpanded(tagId, check);
	}

	public void setChecked(int tagId, boolean set) {
		panel.setChecked(tagId, set);
	}

	public boolean isChecked(int tagId) {
		return panel.isChecked(tagId);
	}

	public void setIconsEnabled(boolean set) {
		panel.setIconsEnabled(set);
	}
}
