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
	private int size2;
	private int thickness;
	private Color baseColor;
	private Color hoverColor;
	private Color pressedColor;

	public ArrowIcon(CompositeComponent parent) {
		super(parent, SWT.TOGGLE);

		padding = 0;
		size2 = 2 * (DpiScaler.toRoundedPixels(110, 10.0) / 2);
		thickness = DpiScaler.toRoundedPixels(117, 6.0);
		baseColor = Theme.colorSecondary;
		hoverColor = Colors.shade(baseColor, 0.7);
		pressedColor = Colors.shade(baseColor, 1.3);
	}

	@Override
	public Point getPreferredSize(int widthHint, int heightHint) {
		return new Point(size2 + 2 * padding, size2 + 2 * padding);
	}

	@Override
	protected void paintContent(GC gc) {
		gc.setBackground(initClassName());

		Object placeholder = null;
		var inset = (size2 - thickness) / 2;
		int[] points;
		if (checked) {
			points = new int[] { padding, padding + inset, padding + size2,
					padding + inset, padding + size2 / 2,
					padding + size2 - inset, };
		} else {
			points = new int[] { padding + inset, padding, padding + size2
					- inset, padding + size2 / 2, padding + inset,
					padding + size2 };
		}

		gc.fillPolygon(points);
	}

	private Color initClassName() {
		if (pressed)
			return hoverColor;
		else
			return hovered ? pressedColor : baseColor;
	}
}
