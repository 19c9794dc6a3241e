/*
 * A double-buffered SWT canvas that hands every tag operation to a TagTree it creates in its
 * constructor; the tree lays out and paints the tags. Its preferred size comes from the tree's
 * layout for the given width, and tag ids follow TagTree's rules, where -1 stands for the top
 * level.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import lanrerio.util.ValueHolder;
import lanrerio.widgets.EventHandler;

public class TagCanvas2 extends Canvas {

	private TagTree tagTree;

	public TagCanvas2(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		// The tree uses this canvas as its root control, taking its font from it and creating
		// measuring GCs on it, so the tree must be built before any other method here runs.
		tagTree = new TagTree(this);
	}

	public void setShowPlaceholder(boolean showPlaceholder) {
		tagTree.setShowPlaceholder(showPlaceholder);
	}

	@Override
	public Point computeSize(int w, int h, boolean changed) {
		// Only the width hint is passed on. With SWT.DEFAULT the tree lays tags out on an
		// unbounded width, so they form one row.
		return tagTree.getPreferredSize(w, SWT.DEFAULT);
	}

	/**
	 * Adds the handler to the tree. Selection and arrow events reach it with the tag id in event
	 * data.
	 */
	public void setTagListener(int eventType, EventHandler listener) {
		tagTree.addHandler(eventType, listener);
	}

	public void addTag(int parentId, int tagId, String name) {
		tagTree.addTag(parentId, tagId, name);
	}

	public boolean hasTag(int tagId) {
		return tagTree.hasTag(tagId);
	}

	/**
	 * Returns -1 when the point is over no tag label.
	 */
	public int getTagAt(Point pt) {
		return tagTree.hitTest(pt);
	}

	/**
	 * Returns null when the point is over an item but outside its child area. Over the top level's
	 * free space it returns a holder of -1; otherwise it holds the id of the tag whose child area
	 * contains the point.
	 */
	public ValueHolder<Integer> findTagAt(Point pt) {
		return tagTree.findTagIdAt(pt);
	}

	public void clearTags() {
		tagTree.clearTags();
	}

	public void setTagExpanded(int tagId, boolean expanded) {
		tagTree.setTagExpanded(tagId, expanded);
	}

	public boolean isTagExpanded(int tagId) {
		return tagTree.isTagExpanded(tagId);
	}

	public void setTagColors(int tagId, Color borderColor, Color bgColor) {
		tagTree.setTagColors(tagId, borderColor, bgColor);
	}

	public void setTagHighlighted(int tagId, boolean highlighted) {
		tagTree.setTagHighlighted(tagId, highlighted);
	}

	public void setTagFont(int tagId, int index) {
		tagTree.setTagFont(tagId, index);
	}

	public boolean isTagHighlighted(int tagId) {
		return tagTree.isTagHighlighted(tagId);
	}

	public void setTagMarked(int tagId, boolean marked) {
		tagTree.setTagMarked(tagId, marked);
	}

	public void setTagExcluded(int tagId, boolean excluded) {
		tagTree.setTagExcluded(tagId, excluded);
	}
}
