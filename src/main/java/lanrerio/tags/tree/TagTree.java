/*
 * Root container of the tag tree. It keeps a map from tag id to item, creates items under the top
 * level or a parent's child container, and exposes id-based operations. Parents must be added
 * before their children, since addTag rejects unknown parents and duplicate ids. Item selection
 * and arrow events are re-fired from the tree with the tag id in event data, and menu-detect
 * events are fired from the tree itself. It paints an accent background and an optional hint, and
 * its height always leaves room for that hint.
 */
package lanrerio.tags.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.Theme;
import lanrerio.util.ValueHolder;
import lanrerio.widgets.FontCache;
import lanrerio.widgets.MouseEvent;

public class TagTree extends TagContainer {

	private static Logger logger = Logger.getLogger("lanrerio.tags");

	private Map<Integer, TagItem2> tagItems;
	/**
	 * Label fonts for setTagFont: index 0 is smaller than the root control's font, 1 is that font,
	 * 2 is larger.
	 */
	private Font[] fonts = new Font[3];
	private Font textFont;
	private boolean showPlaceholder = false;

	public TagTree(Control rootControl) {
		super(rootControl, true);
		initFonts();
	}

	private void initFonts() {
		tagItems = new HashMap<>();

		Font baseFont = getRootControl().getFont();
		int baseFontHeight = FontCache.getFontHeight(baseFont);
		// Example: a base height of 11 gives 10 (10.01 rounded) and 13 (12.98 rounded).
		int h1 = Math.round(baseFontHeight * 0.91f);
		int h2 = Math.round(baseFontHeight * 1.18f);

		fonts[0] = FontCache.getFontOfHeight(baseFont, h1);
		fonts[1] = baseFont;
		fonts[2] = FontCache.getFontOfHeight(baseFont, h2);

		logger.info("fontHeightSmall = " + h1 + ", fontHeightLarge = " + h2);

		textFont = FontCache.getFontOfHeight(baseFont, (int) Math.round(Theme.hintFontScale * baseFontHeight));

		addHandler(SWT.MouseDown, event -> requestFocus());
	}

	public void setShowPlaceholder(boolean showPlaceholder) {
		this.showPlaceholder = showPlaceholder;
	}

	@Override
	public Point getPreferredSize(int wHint, int hHint) {
		Point it = computeItemSize(wHint);
		// The minimum height keeps the placeholder hint visible even when there are no tags.
		return new Point(it.x, Math.max(it.y, getMinItemHeight()));
	}

	private int getMinItemHeight() {
		// Each call creates and disposes a GC. It measures sample text in textFont and adds
		// Theme.fontSizeSmall above and below, matching the hint's drawing inset.
		GC gc = new GC(getRootControl());
		gc.setFont(textFont);
		int h = 2 * Theme.fontSizeSmall + gc.stringExtent("Text").y;
		gc.dispose();
		return h;
	}

	private Point computeItemSize(int w) {
		Point it = null;
		if (w == SWT.DEFAULT) {
			// With no width hint, items are laid out on an unbounded width, so rows never wrap.
			it = super.getPreferredSize(Integer.MAX_VALUE, SWT.DEFAULT);
		} else {
			it = super.getPreferredSize(w, SWT.DEFAULT);
			// A given width hint is returned unchanged, even if the items need less.
			it = new Point(w, it.y);
		}
		return it;
	}

	@Override
	protected void paintContent(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setBackground(Theme.colorAccentBase);
		gc.fillRectangle(gc.getClipping());

		if (showPlaceholder) {
			gc.setFont(textFont);
			gc.setForeground(Theme.colorInverse);
			gc.setBackground(Theme.colorAccent);

			// Drawn opaque on colorAccent at a fontSizeSmall inset from the top left.
			gc.drawText(UiStrings.createTagsHint, Theme.fontSizeSmall, Theme.fontSizeSmall, false);
		}
	}

	@Override
	public void dispatchEvent(MouseEvent event) {
		// Context-menu requests are fired from the tree rather than going through the default
		// dispatch.
		if (event.type == SWT.MenuDetect) {
			fireEvent(event);
		} else {
			super.dispatchEvent(event);
		}
	}

	public void addTag(int parentId, int tagId, String name) {
		// Passing -1 as parentId places the tag at the top level.
		if (parentId != -1 && !tagItems.containsKey(parentId)) {
			throw new IllegalArgumentException("Parent not exist, parentId = " + parentId);
		}

		if (tagItems.containsKey(tagId)) {
			throw new IllegalArgumentException("Tag exist, id = " + tagId);
		}

		TagContainer parent = findParent(parentId);
		TagItem2 item = new TagItem2(parent, tagId, name);

		item.addHandler(SWT.Selection, event -> {
			// Each handler captures its own tagId, so events carry the id of the item that fired
			// them. Focus returns to the tree after listeners run.
			event.data = tagId;
			fireEvent(event);
			requestFocus();
		});

		// 234 is the event type the item fires when its toggle arrow is selected
		item.addHandler(234, event -> {
			event.data = tagId;
			fireEvent(event);
			requestFocus();
		});

		parent.addChild(item);
		// The map entry makes the id valid for the id-based methods and as a parentId.
		tagItems.put(tagId, item);
	}

	private TagContainer findParent(int parentId) {
		if (parentId == -1) {
			return this;
		} else {
			// addTag has already checked that parentId is in the map.
			return tagItems.get(parentId).getChildContainer();
		}
	}

	private void checkTagExists(int tagId) {
		if (!tagItems.containsKey(tagId)) {
			throw new IllegalArgumentException("Tag not exist, id = " + tagId);
		}
	}

	public boolean hasTag(int tagId) {
		return tagItems.containsKey(tagId);
	}

	public int hitTest(Point pt) {
		TagItem2 it = super.findItemAt(pt);
		return it == null ? -1 : it.getTagId();
	}

	public ValueHolder<Integer> findTagIdAt(Point pt) {
		// A point over the top level's free space yields the tree itself, whose missing parent
		// item maps to -1. A point on a label yields null.
		TagContainer container = super.findContainerAt(pt);
		if (container == null) {
			return null;
		} else {
			TagItem2 item = container.getParentItem();
			if (item == null) {
				return new ValueHolder<>(-1);
			} else {
				return new ValueHolder<>(item.getTagId());
			}
		}
	}

	public void clearTags() {
		clearChildren();
		// Clearing the map lets addTag reuse the old ids.
		tagItems.clear();
	}

	public void setTagExpanded(int tagId, boolean expanded) {
		checkTagExists(tagId);
		tagItems.get(tagId).setToggled(expanded);
	}

	public boolean isTagExpanded(int tagId) {
		return tagItems.get(tagId).isToggled();
	}

	public void setTagColors(int tagId, Color borderColor, Color bgColor) {
		checkTagExists(tagId);
		tagItems.get(tagId).setColors(borderColor, bgColor);
	}

	public void setTagHighlighted(int tagId, boolean highlighted) {
		checkTagExists(tagId);
		tagItems.get(tagId).setHighlighted(highlighted);
	}

	public void setTagFont(int tagId, int size) {
		checkTagExists(tagId);
		// size must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
		tagItems.get(tagId).setLabelFont(fonts[size]);
	}

	public boolean isTagHighlighted(int tagId) {
		return tagItems.get(tagId).isHighlighted();
	}

	public void setTagMarked(int tagId, boolean marked) {
		checkTagExists(tagId);
		tagItems.get(tagId).setMarked(marked);
	}

	public void setTagExcluded(int tagId, boolean excluded) {
		checkTagExists(tagId);
		tagItems.get(tagId).setExcluded(excluded);
	}
}
