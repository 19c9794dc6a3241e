/*
 * Draws a filled triangular arrow that the user toggles like a button, inheriting pressed, hovered
 * and checked state from ToggleControl. When unchecked the triangle points right; when checked it
 * points down. The fill colour is picked on each paint from the pressed and hovered flags, so no
 * colour state is kept beyond the three colours built at construction.
 */
package lanrerio.tags.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import lanrerio.tags.ui.Theme;
import lanrerio.widgets.Colors;
import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;

class ArrowIcon extends ToggleControl {
	private int padding = 0;
	private int arrowSize;
	private int thickness;
	private Color baseColor;
	private Color pressedColor;
	private Color hoverColor;

	public ArrowIcon(CompositeComponent parent) {
		super(parent, SWT.TOGGLE);

		padding = 0;
		// Integer halving then doubling rounds the size down to an even number, so arrowSize / 2
		// is an exact centre, for example 11 becomes 10.
		arrowSize = 2 * (DpiScaler.toRoundedPixels(110, 10.0) / 2);
		thickness = DpiScaler.toRoundedPixels(117, 6.0);
		baseColor = Theme.colorSecondary;
		pressedColor = Colors.shade(baseColor, 0.7);
		hoverColor = Colors.shade(baseColor, 1.3);
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		return new Point(arrowSize + 2 * padding, arrowSize + 2 * padding);
	}

	@Override
	protected void paintContent(GC gc) {
		gc.setBackground(currentColor());

		// Centres the triangle's depth inside the square; with arrowSize 10 and thickness 6, inset
		// is 2 and the arrow spans 6 pixels along its pointing axis.
		var inset = (arrowSize - thickness) / 2;
		int[] points;
		if (checked) {
			points = new int[] { padding, padding + inset, padding + arrowSize,
					padding + inset, padding + arrowSize / 2,
					padding + arrowSize - inset, };
		} else {
			points = new int[] { padding + inset, padding, padding + arrowSize
					- inset, padding + arrowSize / 2, padding + inset,
					padding + arrowSize };
		}

		gc.fillPolygon(points);
	}

	private Color currentColor() {
		// Pressed takes priority over hovered, so a press shows the pressed colour even while the
		// pointer is over the icon.
		if (pressed)
			return pressedColor;
		else
			return hovered ? hoverColor : baseColor;
	}
}
