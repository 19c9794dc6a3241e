/*
 * Root wrapping layout for the tag tree, also keeping every TagItem in an id map. addTag creates
 * each item under the root or under its parent's child layout and attaches handlers that replace
 * event data with the tag id, re-fire the event from the panel and take focus. Preferred height is
 * at least one line of hint text. Painting fills the background and can draw that hint.
 * setExpanded and setChecked validate the id before changing the item.
 */
package lanrerio.tags.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.FontCache;
import lanrerio.widgets.MouseEvent;

/**
 * Tags control content, places tags to rows.
 * <p>
 * Responsible for:
 * <ul>
 * <li>Translate icon click and label click events into tag's events
 * <li>Repaint of panel background
 * </ul>
 */
public class TagPanel extends FlowLayout {
	private static Logger logger = Logger.getLogger("lanrerio.tags");

	/**
	 * Keyed by tag id across all nesting levels, so ids must be unique in the whole tree.
	 */
	private Map<Integer, TagItem> tagItems;
	private Font[] fonts = new Font[3];
	private boolean showText = false;
	private Font labelFont;

	public TagPanel(Control parent) {
		super(parent, true);
		initFonts();
	}

	private void initFonts() {
		this.tagItems = new HashMap<>();

		var defaultFont = getRootControl().getFont();

		// With a default height of 11, small is round(10.01) = 10 and large is round(12.98) = 13.
		int defaultHeight2 = FontCache.getFontHeight(defaultFont);
		int smallHeight = Math.round(0.91f * defaultHeight2);
		int largeHeight = Math.round(1.18f * defaultHeight2);

		this.fonts[0] = FontCache.getFontOfHeight(defaultFont, smallHeight);
		this.fonts[1] = defaultFont;
		this.fonts[2] = FontCache.getFontOfHeight(defaultFont, largeHeight);

		logger.info("fontHeightSmall = " + smallHeight + ", fontHeightLarge = "
				+ largeHeight);

		this.labelFont = FontCache.getFontOfHeight(defaultFont,
				(int) Math.round(Theme.hintFontScale * defaultHeight2));
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		var point = computeFlowSize(widthHint);

		// The height never drops below what the hint text needs.
		return new Point(point.x, Math.max(point.y, measureHeight()));
	}

	private int measureHeight() {
		var gc = new GC(getRootControl());
		gc.setFont(labelFont);
		// Reserves Theme.fontSizeSmall above and below one text line, matching the offset used
		// when the hint is drawn.
		int h = 2 * Theme.fontSizeSmall + gc.stringExtent("Text").y;
		gc.dispose();
		return h;
	}

	private Point computeFlowSize(int widthHint) {
		Point p;
		if (widthHint == SWT.DEFAULT) {
			// With no width hint, a near-unbounded width makes items run on one row unless
			// blockers push them down.
			p = super.getPreferredSize(Integer.MAX_VALUE, SWT.DEFAULT);
		} else {
			p = super.getPreferredSize(widthHint, SWT.DEFAULT);
			// With a hint, the reported width is the hint itself; only the height comes from the
			// layout.
			p = new Point(widthHint, p.y);
		}
		return p;
	}

	/**
	 * Fills the background; with showText set, also draws the hint text.
	 */
	@Override
	protected void paintContent(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setBackground(Theme.colorAccentBase);
		// Fills only the area being repainted.
		gc.fillRectangle(gc.getClipping());

		if (showText) {
			gc.setFont(labelFont);
			gc.setForeground(Theme.colorInverse);
			gc.setBackground(Theme.colorAccent);
			gc.drawText(UiStrings.createTagsHint, Theme.fontSizeSmall, Theme.fontSizeSmall, false);
		}
	}

	/**
	 * Menu detect events are fired on as they are. Other events are delegated
	 * to the container.
	 */
	@Override
	public void dispatchEvent(MouseEvent event) {
		if (event.type == SWT.MenuDetect) {
			// Menu-detect events are re-fired from the panel, so handlers added through
			// TagCanvas.addTagHandler receive them.
			fireEvent(event);
		} else {
			super.dispatchEvent(event);
		}
	}

	/**
	 * Adds a tag under the given parent tag; parentId -1 adds it at the top
	 * level.
	 * 
	 * @param parentId
	 * @param tagId
	 * @param text
	 */
	public void addTag(int parentId, int tagId, String text) {
		// Both checks run before anything is created, so a rejected call leaves the tree
		// unchanged.
		if (parentId != -1 && !tagItems.containsKey(parentId))
			throw new IllegalArgumentException(
					"Parent not exist, parentId = " + parentId);
		if (tagItems.containsKey(tagId))
			throw new IllegalArgumentException("Tag exist, id = " + tagId);

		var parent = parentFor(parentId);
		var item = new TagItem(parent, tagId, text);
		item.addHandler(SWT.Selection, event -> {
			// The data is overwritten with the id, so listeners learn which tag was pressed.
			event.data = tagId;
			fireEvent(event);
			requestFocus();
		});
		// Icon presses arrive as type 234 from TagItem and are forwarded with the id in the same
		// way.
		item.addHandler(234, event -> {
			event.data = tagId;
			fireEvent(event);
			requestFocus();
		});

		parent.addItem(item);
		tagItems.put(tagId, item);
	}

	private FlowLayout parentFor(int parentId) {
		// The root id -1 maps to this panel; any other id must already be in the map, which addTag
		// checks first.
		return parentId == -1 ? this : tagItems.get(parentId).getChildLayout();
	}

	private void checkExists(int tagId) {
		if (!tagItems.containsKey(tagId)) {
			throw new IllegalArgumentException("Tag not exist, id = " + tagId);
		}
	}

	public void setExpanded(int tagId, boolean check) {
		checkExists(tagId);
		tagItems.get(tagId).setIconChecked(check);
	}

	public void setChecked(int tagId, boolean set) {
		checkExists(tagId);
		tagItems.get(tagId).setLabelChecked(set);
	}

	public boolean isChecked(int tagId) {
		return tagItems.get(tagId).isLabelChecked();
	}
}
