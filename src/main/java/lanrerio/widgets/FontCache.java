/*
 * Derives fonts of a chosen height from an existing font and caches them. The key is the first
 * FontData's name and style plus the target height, so matching requests share one Font that stays
 * in the static map.
 */
package lanrerio.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontCache {
	
	private static Map<String, Font> fontCache = new HashMap<String, Font>();

	
	/**
	 * The scaled height is rounded: height 9 with factor 1.5 gives 14.
	 */
	public static Font scaleFont(Font font, double factor) {
		int height = getFontHeight(font);
		height = (int) Math.round(factor * height);
		
		return getFontOfHeight(font, height);
	}
	
	public static Font getFontOfHeight(Font prefabFont, int height) {
		FontData data = prefabFont.getFontData()[0];
		String key = data.getName() + "-" + data.getStyle() + "-" + height;
		Font font = fontCache.get(key);
		
		if (font == null) {
			font = deriveFont(prefabFont, height);
			fontCache.put(key, font);
		}
		
		return font;
	}

	/**
	 * Every FontData entry gets the new height, although only the first entry formed the cache
	 * key.
	 */
	private static Font deriveFont(Font srcFont, int height) {
		FontData[] fontData = srcFont.getFontData();
		
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(height);
		}
		
		return new Font(srcFont.getDevice(), fontData);
	}
	
	public static int getFontHeight(Font font) {
		return font.getFontData()[0].getHeight();
	}


}
