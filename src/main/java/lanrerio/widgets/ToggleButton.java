/*
 * Custom-drawn button with an optional image and text inside a rounded border; it works either as
 * a push button or as an on/off toggle. Mouse listeners keep selected and hovered current and
 * redraw; a selected button gets a thicker, darker border. Border colors are derived once from the
 * parent's background at construction.
 */
package lanrerio.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import lanrerio.widgets.images.ImageSizes;

public class ToggleButton extends Canvas {
	
	private boolean pushMode;
	
	private Image normalImage = null;
	private Image hoverImage = null;
	private Image disabledImage = null;
	private String text = null;
	private boolean selected = false;

	private Point imageSize = null;
	private Point textSize = null;
	private boolean hovered = false;
	private int horizontalPadding;
	private int verticalPadding;
	private int lineWidth;
	private int selectedLineWidth;
	private int imageTextGap;
	private int cornerRadius;
	private Color textColor;
	private Color backgroundColor;
	private Color borderColor;
	private Color selectedBorderColor;


	/**
	 * style must equal SWT.PUSH or SWT.TOGGLE exactly, so any added bits throw; style is not
	 * passed on to Canvas.
	 */
	public ToggleButton(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
		
		if (style == SWT.PUSH) {
			pushMode = true;
		} else if (style == SWT.TOGGLE) {
			pushMode = false;
		} else {
			throw new IllegalArgumentException("Wrong style = " + style);
		}
		
		addPaintListener(e -> paint(e.gc));
		// A push button looks pressed on MouseDown; a toggle flips its state and fires at once.
		addListener(SWT.MouseDown, e -> {
			if (pushMode) {
				selected = true;
				redraw();
			} else {
				selected = !selected;
				redraw();
				fireSelection();	
			}
			
			setFocus();
		});
		
		// Push mode fires only if the release falls inside the control, so dragging off before
		// releasing cancels the click.
		addListener(SWT.MouseUp, e -> {
			if (pushMode) {
				selected = false;
				redraw();

				Point size = getSize();
				Rectangle thisArea = new Rectangle(0, 0, size.x, size.y);
				
				if (thisArea.contains(e.x, e.y)) {
					fireSelection();	
				}
			}
		});
		
		addListener(SWT.MouseEnter, e -> {
			hovered = true;
			redraw();
		});
		
		addListener(SWT.MouseExit, e -> {
			hovered = false;
			redraw();
		});
		
		lineWidth = UiMetrics.smallSize;
		selectedLineWidth = UiMetrics.mediumSize;
		horizontalPadding = UiMetrics.largeSize;
		verticalPadding = UiMetrics.largeSize;
		imageTextGap = DpiScaler.toRoundedPixels(117, 4); // 4px at 117 DPI
		cornerRadius = UiMetrics.compactPadding;
		textColor = Colors.fromHex(0);
		
		Color backgroundColor = getParent().getBackground();
		setBackground(backgroundColor);
		this.backgroundColor = backgroundColor;
		// Factors below 1 darken, so the selected border at 0.65 is darker than the normal border
		// at 0.85.
		borderColor = Colors.shade(backgroundColor, 0.85);
		selectedBorderColor = Colors.shade(backgroundColor, 0.65);
	}
	
	
	/**
	 * imageSize comes from the normal image alone, and paint draws hover or disabled at that size
	 * in its place. When normal is set, those two must be non-null as well.
	 */
	public void setImages(Image normal, Image hover, Image disabled) {
		this.normalImage = normal;
		this.hoverImage = hover;
		this.disabledImage = disabled;

		if (normal != null) {
			this.imageSize = ImageSizes.getSize(normal);
		} else {
			this.imageSize = null;
		}

		redraw();
	}

	
	/**
	 * Text is measured once here with the current font, so a later font change doesn't update
	 * textSize.
	 */
	public void setText(String text) {
		this.text = text;
		
		if (text != null) {
			GC gc = new GC(this);
			this.textSize = gc.stringExtent(text);
			gc.dispose();
		} else {
			textSize = null;
		}

		redraw();
	}

	
	/**
	 * Sets the state without firing Selection.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		redraw();
	}
	
	
	public boolean isSelected() {
		return selected;
	}
	

	public Color getBorderColor() {
		return borderColor;
	}
	

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}
	
	
	/**
	 * At least one of image or text must be set. Width is the content plus both paddings and never
	 * less than wHint; hHint is ignored. A 16x16 image, 40x15 text, gap 4 and paddings of 6 give
	 * 16 + 4 + 40 + 12 = 72 by 16 + 12 = 28.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (imageSize != null && textSize != null) {
			int width = imageSize.x + imageTextGap + textSize.x + 2 * horizontalPadding;
			return new Point(
				Math.max(wHint, width), 
				Math.max(imageSize.y, textSize.y) + 2 * verticalPadding);
		} else {
			Point size = (imageSize != null) ? imageSize : textSize;
			int width = size.x + 2 * horizontalPadding;
			return new Point(Math.max(wHint, width), size.y + 2 * verticalPadding);	
		}
	}
	
	
	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		gc.setBackground(backgroundColor);
		gc.setLineWidth((selected) ? selectedLineWidth : lineWidth);
		gc.setForeground((selected) ? selectedBorderColor : borderColor);
		
		Point size = getSize();
		SwtUtils.fillAndDrawRoundRect(gc, 0, 0, size.x, size.y, cornerRadius);
		
		// Content is laid out left to right from the left padding and centred vertically; a
		// disabled button draws its text in the border color.
		int x = horizontalPadding;
		
		if (normalImage != null) {
			Image image = hovered ? hoverImage : normalImage;

			if (!isEnabled()) {
				image = disabledImage;
			}
			
			gc.drawImage(image, x, (size.y - imageSize.y) / 2);
			x += imageSize.x + imageTextGap;
		}

		if (text != null) {
			gc.setForeground((isEnabled()) ? textColor : borderColor);
			gc.drawString(text, x, (size.y - textSize.y) / 2, true);
		}
	}

	
	/**
	 * Toggle events carry the new state as a Boolean in event.data; push events leave data null.
	 */
	private void fireSelection() {
		Event event = new Event();
		
		if (!pushMode) {
			event.data = selected;
		}
		
		notifyListeners(SWT.Selection, event);
	}


	/**
	 * Neither line-width setter redraws, so each takes effect at the next paint.
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}


	public int getLineWidth() {
		return lineWidth;
	}


	public void setSelectedLineWidth(int selectedLineWidth) {
		this.selectedLineWidth = selectedLineWidth;
	}
	
	
}
