/*
 * Custom-drawn single-selection list in which each row shows an optional image and text. Mouse
 * listeners update selectedIndex and hoverIndex and redraw. A click on a row fires SWT.Selection
 * with the row index in event.data. computeSize sets rowHeight from the first item's image, so
 * layout must run before painting or hit testing gives sensible rows.
 */
package lanrerio.widgets;

import java.util.ArrayList;
import java.util.List;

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

public class SelectionList extends Canvas {
	
	private List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * -1 means no row; both indices are positions in items.
	 */
	private int selectedIndex = -1; 
	private int hoverIndex = -1;
	private int margin;
	private int itemPadding;
	private int imageTextGap;
	private int trailingGap;
	private Color outerColor;
	private Color selectionColor;
	private Color textColor;
	private int rowHeight;


	public SelectionList(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
		
		addPaintListener(e -> paint(e.gc));
		
		addListener(SWT.MouseDown, e -> {
			setFocus();
		});
		
		// The release selects a row only when it falls inside the area inset by margin and above
		// the end of the last row. Clicks on the frame or on empty space leave the selection
		// unchanged.
		addListener(SWT.MouseUp, e -> {
			Point size = getSize();
			Rectangle itemsArea = 
				new Rectangle(
					margin, 
					margin, 
					size.x - 2 * margin, 
					size.y - 2 * margin);
			if (itemsArea.contains(e.x, e.y) && indexAt(e.y) < items.size()) {
				selectedIndex = indexAt(e.y);
				redraw();
				fireSelection();
			}
		});
		
		// Moves are not range-checked. An index past the end matches no painted row, so no hover
		// image appears.
		addListener(SWT.MouseMove, e -> {
			hoverIndex = indexAt(e.y);
			redraw();
		});
		
		addListener(SWT.MouseExit, e -> {
			hoverIndex = -1;
			redraw();
		});

		margin = UiMetrics.smallSize;
		itemPadding = UiMetrics.largeSize - UiMetrics.smallSize; 
		imageTextGap = DpiScaler.toRoundedPixels(117, 5); // 5px at 117 DPI
		trailingGap = DpiScaler.toRoundedPixels(117, 10); // 10px at 117 DPI
		outerColor = Colors.gray(200);
		setBackground(Colors.gray(255));
		selectionColor = Colors.rgb(205, 232, 255);
		textColor = Colors.gray(0);
	}
	
	
	/**
	 * Uses integer division toward zero. With margin 2 and rowHeight 20, y 45 gives 43 / 20 = 2,
	 * and y 1 inside the top margin gives 0.
	 */
	private int indexAt(int y) {
		return (y - margin) / rowHeight;
	}


	public void addItem(String text) {
		addItem(null, text);
	}


	/**
	 * A single image serves the normal, hover and disabled states.
	 */
	public void addItem(Image normalDisabledImage, String text) {
		addItem(normalDisabledImage, normalDisabledImage, text);
	}


	public void addItem(Image normalImage, Image hoverImage, String text) {
		addItem(normalImage, hoverImage, normalImage, text);
	}


	public void addItem(Image normalImage, Image hoverImage, 
												Image disabledImage, String text) {
		ListItem item = new ListItem(this);
		item.normalImage = normalImage;
		item.hoverImage = hoverImage;
		item.disabledImage = disabledImage;
		item.text = text;
		
		items.add(item);
		redraw();
	}
	
	
	/**
	 * normalDisabledImage fills both the normal and disabled slots; index must be a valid
	 * position.
	 */
	public void setItemImages(int index, Image normalDisabledImage, 
																Image hoverImage) {
		setItemImages(index, normalDisabledImage, hoverImage, 
																normalDisabledImage);
	}



	public void setItemImages(int index, Image normalImage, Image hoverImage, 
																Image disabledImage) {
		ListItem item = items.get(index);
		item.normalImage = normalImage;
		item.hoverImage = hoverImage;
		item.disabledImage = disabledImage;
		
		redraw();
	}
	
	
	/**
	 * Only redraws: no Selection event is fired and index isn't range-checked, so a value with no
	 * row just shows no band.
	 */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
		redraw();
	}
	
	
	public int getSelectedIndex() {
		return selectedIndex;
	}

	
	/**
	 * Neither redraws nor relayouts, so the new margin shows at the next size computation and
	 * paint.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}
	
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		redraw();
	}
	
	
	/**
	 * Ignores the hints and needs at least one item. With margin 2, itemPadding 4, a 16x16 image,
	 * gap 5, widest text 80, trailing gap 10 and three items, width is 4 + 8 + 16 + 5 + 80 + 10 =
	 * 123 and height is 4 + 3 * 24 = 76.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		ListItem item0 = items.get(0);
		Point imageSize = item0.normalImage != null ? ImageSizes.getSize(item0.normalImage) : new Point(0, 0);

		rowHeight = imageSize.y + 2 * itemPadding;
		int textWidth = maxTextWidth();

		return new Point(
			2 * margin + 
					2 * itemPadding + 
					imageSize.x + 
					imageTextGap +
					textWidth +
					trailingGap, 
			2 * margin + items.size() * rowHeight);
	}

	
	private int maxTextWidth() {
		int width = 0;
		GC gc = new GC(this);
		
		for (ListItem item : items) {
			width = Math.max(width, gc.stringExtent(item.text).x); 
		}

		gc.dispose();
		
		return width;
	}

	
	/**
	 * Filling everything with outerColor and then the inset area with the background leaves a
	 * frame margin pixels wide.
	 */
	private void paint(GC gc) {
		Point size = getSize();
		
		gc.setBackground(outerColor);
		gc.fillRectangle(0, 0, size.x, size.y);
		
		gc.setBackground(getBackground());
		gc.fillRectangle(
			margin, 
			margin, 
			size.x - 2 * margin, 
			size.y - 2 * margin);

		int count = items.size();
		
		for (int i = 0; i < count; i++) {
			paintItem(
				gc, 
				margin, 
				margin + i * rowHeight,
				size.x - 2 * margin,
				i);
		}
	}

	
	private void paintItem(GC gc, int x, int y, int width, int index) {
		ListItem item = items.get(index);
		
		if (selectedIndex == index) {
			gc.setBackground(selectionColor);
			gc.fillRectangle(x, y, width, rowHeight);
		}
		
		// Hovering picks the hover image, but a disabled list always uses the disabled image.
		Image image = (hoverIndex == index) ? item.hoverImage : item.normalImage;
		
		if (!isEnabled()) {
			image = item.disabledImage;
		}
		
		Point imageSize = image != null ? ImageSizes.getSize(image) : new Point(0, 0);

		if (image != null) {
			gc.drawImage(image, x + itemPadding, y + itemPadding);
		}

		// Text starts after the image and gap and is centred on the image height. A 16-pixel image
		// with 14-pixel text puts it 1 pixel below the top padding.
		int textHeight = gc.stringExtent(item.text).y;
		gc.setForeground(textColor);
		gc.drawString(
		  item.text, 
		  x + itemPadding + imageSize.x + imageTextGap, 
		  y + itemPadding + (imageSize.y - textHeight) / 2, true);
	}


	private void fireSelection() {
		Event event = new Event();
		event.data = selectedIndex;
		notifyListeners(SWT.Selection, event);
	}

	
	
}
