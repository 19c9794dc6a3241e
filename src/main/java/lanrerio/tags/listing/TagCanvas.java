package lanrerio.tags.listing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import lanrerio.tags.ui.TextDrawing;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.FontCache;
import lanrerio.widgets.SwtUtils;

/**
 * Canvas that draws tags that can be clicked.
 *
 * <p>The canvas accepts a list of (id, label) pairs via {@link #setTags(java.util.List)}.
 * It measures and places tags left-to-right inside the padding, wraps to
 * the next row when necessary, and exposes the computed height through
 * {@link #computeSize(int, int, boolean)}. Painting draws rounded tags with
 * their text, and a click on a tag sends the id of that tag.
 *
 * <p>Public API summary:
 * <ul>
 *   <li>{@link #setTags(java.util.List)} - populate and layout tags</li>
 *   <li>{@link #computeSize(int, int, boolean)} - preferred size used by layout</li>
 *   <li>Selection listeners get the clicked tag id via {@code Event.data}</li>
 * </ul>
 *
 * <p>Implementation notes:
 * <ul>
 *   <li>Uses GC-based painting on a single {@link Canvas}</li>
 *   <li>Handles paint, mouse-down, and mouse-up events</li>
 *   <li>Uses {@link Theme} constants for sizing and colors</li>
 *   <li>Respects DPI scaling via {@link lanrerio.widgets.DpiScaler}</li>
 * </ul>
 */
class TagCanvas extends Canvas {
	/** Padding from the canvas edges. */
	private int sidePadding;
	/** Horizontal spacing between two tags on the same row. */
	private int tagGap;
	/** Vertical spacing between two rows. */
	private int rowGap;
	/** Horizontal padding for text inside a tag. */
	private int textPaddingX;
	/** Vertical padding for text inside a tag. */
	private int textPaddingY;
	private int cornerRadius;
	private int lineWidth;
	/**
	 * Height of one row including side padding; -1 until first measured.
	 */
	private int cachedHeight = -1;

	private Color background;
	private Color textColor;
	private Color fillColor;
	private Color borderColor;
	private Font font;

	/** Set when the tags need a different height than the canvas has. */
	private boolean needsRelayout = false;

	private List<TagBox> tags = new ArrayList<>();
	private TagBox pressedTag = null;

	public TagCanvas(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);

		addListener(SWT.Paint, e -> paint(e));
		addListener(SWT.MouseDown, e -> {
			handleMouse(e);
			setFocus();
		});
		addListener(SWT.MouseUp, e -> handleMouse(e));

		init();
	}

	private void init() {
		sidePadding = DpiScaler.toRoundedPixels(117, 12.0);
		tagGap = DpiScaler.toRoundedPixels(117, 12.0);
		rowGap = DpiScaler.toRoundedPixels(117, 12.0);
		textPaddingX = Theme.paddingSmall;
		textPaddingY = Theme.paddingMedium;
		cornerRadius = Theme.marginSmall;
		lineWidth = Theme.paddingLarge;

		background = Colors.gray(255);
		textColor = Colors.gray(0);
		fillColor = Theme.colorPanel;
		borderColor = Theme.colorMuted;
		setBackground(background);

		Font plain = getFont();
		// Tag text is 1.18 times the plain font height, so a 16-pixel font gives 19.
		font = FontCache.getFontOfHeight(plain, Math.round(1.18f * FontCache.getFontHeight(plain)));
	}

	private void handleMouse(Event e) {
		TagBox item = tagAt(new Point(e.x, e.y));
		if (e.type == SWT.MouseDown) {
			if (item != null) {
				pressedTag = item;
				redrawTag(item);
			}
		} else if (e.type == SWT.MouseUp && pressedTag != null) {
			redrawTag(pressedTag);
			// A selection fires only when the left button is released over the tag that was
			// pressed. The pressed tag is redrawn on press and release to show its shading.
			if (item == pressedTag && e.button == 1) {
				Event selectEvent = new Event();
				selectEvent.data = item.id;
				// Listeners get this event directly, so only data is filled in.
				Arrays.stream(getListeners(SWT.Selection)).forEach(l -> l.handleEvent(selectEvent));
			}
			pressedTag = null;
		}
	}

	private TagBox tagAt(Point p) {
		for (TagBox tag : tags) {
			if (boundsOf(tag).contains(p)) {
				return tag;
			}
		}
		return null;
	}

	private Rectangle boundsOf(TagBox tag) {
		return new Rectangle(tag.position.x, tag.position.y, tag.textSize.x, tag.textSize.y);
	}

	private void redrawTag(TagBox t) {
		Rectangle rr = boundsOf(t);
		redraw(rr.x, rr.y, rr.width, rr.height, false);
	}

	public void setTags(List<TagData> tags1) {
		// layoutSize below fills textSize and position for every box.
		tags = copyTags(tags1);
		Point canvasSize = getSize();
		Point wantedSize = layoutSize(canvasSize.x);
		// If the height must change, nothing is redrawn here; the caller reads needsRelayout and
		// lays the parent out again.
		if (canvasSize.y != wantedSize.y) {
			needsRelayout = true;
		} else {
			redraw();
			needsRelayout = false;
		}
	}

	public boolean needsRelayout() {
		return needsRelayout;
	}

	private List<TagBox> copyTags(List<TagData> tags) {
		List<TagBox> result = new ArrayList<>();
		for (TagData tag : tags) {
			TagBox newTag = new TagBox();
			newTag.id = tag.id;
			newTag.label = tag.label;
			result.add(newTag);
		}
		return result;
	}

	/** Compute the preferred size for the given width. */
	@Override
	public Point computeSize(int width, int height, boolean changed) {
		return layoutSize(width);
	}

	private Point layoutSize(int width) {
		GC gc = new GC(this);
		// Width never drops below the widest tag plus side padding, so every tag fits on some row.
		width = Math.max(maxTextWidth(gc), width);
		int height = arrangeTags(width);
		// Height is at least one row, so an empty list still keeps room for a row.
		Point result = new Point(width, Math.max(height, getCachedHeight(gc)));
		gc.dispose();
		return result;
	}

	/** Compute the height of a single row of tags with padding and cache it. */
	private int getCachedHeight(GC gc) {
		if (cachedHeight == -1) {
			cachedHeight = 2 * sidePadding + measureText(gc, "Tag : Tag2").y;
		}
		return cachedHeight;
	}

	private int maxTextWidth(GC gc) {
		// Measure all tag labels and return the width enough to display the widest label
		// with paddings left and right.
		int width = 0;
		for (TagBox tag : tags) {
			tag.textSize = measureText(gc, tag.label);
			width = Math.max(width, tag.textSize.x);
		}
		return 2 * sidePadding + width;
	}

	private Point measureText(GC gc, String label) {
		gc.setFont(font);
		Point size = gc.stringExtent(label);
		size.x += 2 * textPaddingX;
		size.y += 2 * textPaddingY;
		return size;
	}

	/** Arrange the set of tags in rows. Return the height of the rendered grid. */
	private int arrangeTags(int width) {
		int x = sidePadding;
		int y = sidePadding;
		int height = 0;
		for (TagBox tag : tags) {
			// The first tag of a row never wraps. Example: width 200, padding and gap 12, tags 80
			// wide. Tags go at x = 12, then 104 (104 + 80 < 188), then 196, which wraps.
			if (x > sidePadding && x + tag.textSize.x >= width - sidePadding) {
				x = sidePadding;
				y += tag.textSize.y + rowGap;
			}
			tag.position = new Point(x, y);
			x += tag.textSize.x + tagGap;
			// Row height comes from the last tag, so all tags are taken to be the same height.
			height = tag.textSize.y;
		}
		return y + height + sidePadding;
	}

	/** Paint the tags. */
	private void paint(Event e) {
		paintTags(e.gc);
	}

	private void paintTags(GC gc) {
		gc.setAntialias(SWT.ON);
		for (TagBox tag : tags) {
			boolean pressed = tag == pressedTag;
			paintTag(gc, tag.position.x, tag.position.y, tag.textSize, tag.label,
					textColor, tagColor(pressed));
		}
	}

	private void paintTag(GC gc, int x, int y, Point size, String label, Color foreground, Color background) {
		gc.setBackground(background);
		gc.setLineWidth(lineWidth);
		gc.setForeground(borderColor);
		SwtUtils.fillAndDrawRoundRect(gc, x, y, size.x, size.y, cornerRadius);
		gc.setForeground(foreground);
		gc.setFont(font);
		TextDrawing.drawText(gc, label, x + textPaddingX, y + textPaddingY);
	}

	private Color tagColor(boolean pressed) {
		// The pressed tag is drawn with its fill shaded by 1.15.
		return pressed ? blend(fillColor, 1.15f) : fillColor;
	}

	private Color blend(Color color, float factor) {
		return Colors.shade(color, factor);
	}
}
