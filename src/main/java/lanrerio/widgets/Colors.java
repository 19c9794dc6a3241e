/*
 * Hands out SWT colors from a cache keyed by RGB value. The cache is created on the default
 * display at first use, and every helper ends in getColor, so equal components share one Color.
 */
package lanrerio.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class Colors {
	
	private static Device device = null;
	private static Map<RGB, Color> colorCache = null;

	public static Color gray(int c) {
		return rgb(c, c, c);
	}

	/**
	 * Unpacks 0xRRGGBB: for example, 0x336699 gives 51, 102 and 153. toInt packs the values back
	 * the same way.
	 */
	public static Color fromHex(int rgb) {
		return rgb(
			(rgb & 0xff0000) >> 16, 
			(rgb & 0xff00) >>  8, 
			(rgb & 0xff));
	}

	public static Color rgb(int r, int g, int b) {
		return getColor(new RGB(r, g, b));
	}

	/**
	 * The returned Color stays in the cache and is handed to every later caller, so callers must
	 * not dispose it.
	 */
	public static Color getColor(RGB rgb) {
		if (device == null) {
			init();
		}
		
		if (colorCache.containsKey(rgb)) {
			return colorCache.get(rgb);
		}

		Color color = new Color(device, rgb);
		colorCache.put(rgb, color);
		return color;
	}
	
	private static void init() {
		device = Display.getDefault();
		colorCache = new HashMap<RGB, Color>();
	}

	public static Color shade(Color color, double factor) {
		return getColor(shadeRgb(color.getRGB(), factor));
	}

	/**
	 * A factor above 1 raises brightness by its square root and cuts saturation. Brightness above
	 * 1 is clamped, and the excess is folded into the divisor: factor 4 at brightness 0.8 gives d
	 * 2, then 3.2, brightness 1, and saturation divided by 4.8. A factor up to 1 only scales
	 * brightness.
	 */
	public static RGB shadeRgb(RGB rgb, double factor) {
		float[] hsb = rgb.getHSB();
		
		if (factor > 1) {
			double d = Math.sqrt(factor);
			hsb[2] *= d;
			if (hsb[2] > 1) {
				d *= hsb[2];
				hsb[2] = 1f;
			}
			hsb[1] /= (1.5 * d);
		} else {
			hsb[2] *= factor;
		}
		
		return new RGB(hsb[0], hsb[1], hsb[2]);
	}

	public static int toInt(Color color) {
		return (color.getRed() << 16) + 
				(color.getGreen() << 8) +
				color.getBlue();
	}

}
