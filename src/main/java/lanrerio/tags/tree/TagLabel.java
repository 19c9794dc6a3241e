package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

import lanrerio.tags.ui.TextDrawing;
import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.SwtUtils;

/**
 * Tag label with rounded background.
 * <ul>
 * <li>Handles HOVERED, PRESSED, CHECKED states
 * <li>Fires a selection event on press.
 * </ul>
 */
class TagLabel extends ToggleControl {
	private String text = null;
	private Font font = null;

	private int paddingX, paddingY, cornerRadius, borderWidth,
			selectedBorderWidth;
	private Color textColor, fillColor;
	public double shadeFactor;
	private Color altColor, dashColor;
	private boolean dashed = false;
	private boolean highlighted = false;
	private boolean negated = false;
	/**
	 * Cleared by text, font and negation changes. Fill and stripes only redraw, because they keep
	 * the size.
	 */
	private Point cachedSize = null;

	public TagLabel(CompositeComponent composite) {
		super(composite, SWT.PUSH);

		initStyle();
	}

	public TagLabel(Control canvas) {
		super(canvas, SWT.PUSH);

		initStyle();
	}

	private void initStyle() {
		this.paddingX = Theme.paddingSmall;
		this.paddingY = Theme.paddingMedium;
		this.cornerRadius = Theme.marginSmall;
		this.borderWidth = Theme.borderWidth;
		this.selectedBorderWidth = Theme.paddingLarge;
		this.textColor = Theme.colorBlack;
		this.fillColor = null;
		this.shadeFactor = Theme.borderShade;
		this.altColor = Theme.colorMuted;
		this.dashColor = Theme.colorMuted;
	}

	public void setText(String text) {
		this.text = text;
		this.cachedSize = null;
	}

	public void setFont(Font font) {
		this.font = font;
		this.cachedSize = null;
	}

	/**
	 * Sets the fill color; null uses the theme colors.
	 * 
	 * @param color
	 */
	public void setFillColor(Color color) {
		this.fillColor = color;
		redrawAll();
	}

	/**
	 * Set/reset stripes drawing on this label.
	 * 
	 * @param set
	 */
	public void setHighlighted(boolean set) {
		this.highlighted = set;
		redrawAll();
	}

	public void setNegated(boolean negated) {
		this.negated = negated;
		this.cachedSize = null;
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		// size is cached until text, font or negation changes
		if (cachedSize == null) {
			// The GC is created on the root control only when the cache is empty and is disposed
			// right after.
			var gc = new GC(getRootControl());
			cachedSize = measureText(gc);
			gc.dispose();
		}

		return cachedSize;
	}

	private Point measureText(GC gc) {
		// we don't use height of a font, but text metrics instead
		gc.setFont(font);
		// Measures the displayed text, so a negated tag includes its "-" prefix.
		var sign = gc.stringExtent(getDisplayText());

		sign.x += 2 * paddingX;
		sign.y += 2 * paddingY;

		return sign;
	}

	private String getDisplayText() {
		// Negated tags show a leading "-", so "work" becomes "-work".
		return negated ? "-" + text : text;
	}

	@Override
	protected void paintContent(GC gc) {
		var size = getSize();
		// Checked labels get the wider border.
		var bw = checked ? selectedBorderWidth : borderWidth;
		Color back = pickFill();
		Color fore = pickBorder(back);

		if (!dashed) {
			gc.setBackground(back);
			gc.setLineWidth(bw);
			gc.setForeground(fore);
			SwtUtils.fillAndDrawRoundRect(gc, 0, 0, size.x, size.y,
					cornerRadius);
		} else {
			// dashed border
			gc.setBackground(back);
			SwtUtils.fillRoundRect(gc, 0, 0, size.x, size.y, cornerRadius);

			gc.setLineStyle(SWT.LINE_CUSTOM);
			gc.setLineDash(new int[] { DpiScaler.toPixels(2.0),
					DpiScaler.toPixels(1.0) });
			gc.setLineWidth(bw);
			gc.setForeground(dashColor);
			SwtUtils.drawRoundBorder(gc, 0, 0, size.x, size.y, cornerRadius);
		}

		// paint text
		gc.setFont(font);
		gc.setForeground(textColor);
		TextDrawing.drawText(gc, getDisplayText(), paddingX, paddingY);

		// draw stripes
		if (highlighted) {
			// At least 1 pixel even when scaling rounds down to 0.
			gc.setLineWidth(Math.max(DpiScaler.toRoundedPixels(117, 1.0), 1));
			gc.setForeground(dashColor);
			// Inset by the border width so the stripes leave the border visible.
			clipStripes(gc, bw, bw, size.x - 2 * bw, size.y - 2 * bw);
		}
	}

	private Color pickFill() {
		// Hover lightens a custom fill by 3%.
		if (fillColor == null)
			return hovered ? Theme.colorSurface : Theme.colorPanel;
		else
			return hovered ? Colors.shade(fillColor, 1.03) : fillColor;
	}

	private Color pickBorder(Color back) {
		// border when unpressed and unchecked or when pressed and checked
		if (!checked && !pressed || checked && pressed)
			return Colors.shade(back, shadeFactor);
		// else border when pressed and unchecked or unpressed and checked
		else
			return altColor;
	}

	// Diagonal stripes at 45 degrees, a period of 3 apart
	private void clipStripes(GC gc, int x, int y, int w, int h) {
		// stripes outside of paint area will just not display - ok, simpler
		var oldClip = gc.getClipping();

		gc.setClipping(x, y, w, h);
		var period = DpiScaler.toPixels(3.0);
		// Each line runs h across and h down, which gives the 45 degrees. This loop starts stripes
		// on the top edge.
		for (int i = 0; i < w; i += period) {
			gc.drawLine(x + i, y, x + i + h, y + h);
		}
		// Starts left of the area so that the lower left corner is striped too. The clip cuts off
		// the overflow.
		for (int i = period; i < h; i += period) {
			gc.drawLine(x - i, y, x - i + h, y + h);
		}

		// Restores the caller's clipping for later painting.
		gc.setClipping(oldClip);
	}
}
