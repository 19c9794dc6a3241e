/*
 * Converts millimetre sizes to pixels. The DPI comes from setDpi, or is estimated from the system
 * font on first use. toRoundedPixels rescales pixel values that were designed for a reference DPI.
 */
package lanrerio.widgets;

import java.util.logging.Logger;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import lanrerio.util.Platform;

public class DpiScaler {
	
	private static Logger log = Logger.getLogger("lanrerio.myswt");

	private static int dpi = -1;
	
	
	/** Estimates the screen DPI from the system font height.
	 */
	public static int estimateDpi() {
		Display d = Display.getDefault();
		
		int dpi = d.getDPI().x;
		
		FontData[] fontData = d.getSystemFont().getFontData();
		int fontHeight = fontData[0].getHeight();

		log.info("Device.getDPI().x = " + dpi);
		log.info("fontHeight = " + fontHeight);
		
		// The estimate scales the font height per platform: on Linux, height 9 gives round(96.03)
		// = 96. Windows also multiplies by the reported DPI / 96, and any other system throws.
		switch (Platform.getOs()) {
		case WINDOWS:
			return (int) Math.round(10.67 * fontHeight * dpi / 96);
		case MAC:
			return (int) Math.round(8.46 * fontHeight);
		case LINUX:
			return (int) Math.round(10.67 * fontHeight);
		default:
			throw new IllegalArgumentException();
		}
	}
	
	/** Specifies DPI for subsequent {@link #toPixels(double)} calls.  
	 */
	public static void setDpi(int dpi) {
		log.info("DPI = " + dpi);
		DpiScaler.dpi = dpi;
	}
	
	/** Returns size in pixels for provided size in millimeters.
	 */
	public static int toPixels(double mm) {
		if (dpi == -1) {
			initDpi();
		}
		// 0.0394 is inches per millimetre, so 10 mm at 96 DPI is round(37.8) = 38 pixels.
		return Math.round((float) (0.0394 * dpi * mm));
	}

	private static void initDpi() {
		setDpi(estimateDpi());
	}

	/**
	 * The dpi parameter shadows the field, and the parameter is the value used in the division.
	 */
	public static double toUnits(int dpi, double value) {
		if (DpiScaler.dpi == -1) {
			initDpi();
		}
		return value / (0.0394 * dpi);		 
	}

	/**
	 * Converts pixels at the given DPI to millimetres, then back to pixels at the current DPI. For
	 * example, 4 at 117 becomes 0.868 mm, which is 3 pixels at 96 DPI.
	 */
	public static int toRoundedPixels(int dpi, double value) {
		if (DpiScaler.dpi == -1) {
			initDpi();
		}
		return toPixels(toUnits(dpi, value));		 
	}

	
}
