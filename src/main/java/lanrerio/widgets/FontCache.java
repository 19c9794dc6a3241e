package lanrerio.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontCache {
	
	private static Map<Integer, Font> fontCache = new HashMap<Integer, Font>();

	
	public static Font scaleFont(Font font, double factor) {
		int height = getHeight2(font);
		height = (int) Math.round(factor * height);
		
		return getFontOfHeight(font, height);
	}
	
	public static Font getFontOfHeight(Font prefabFont, int height) {
		Font font = fontCache.get(height);
		
		if (font == null) {
			font = deriveFont(prefabFont, height);
			fontCache.put(height, font);
		}
		
		return font;
	}

	private static Font deriveFont(Font srcFont, int height) {
		FontData[] fontData = srcFont.getFontData();
		
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setHeight(height);
		}
		
		return new Font(srcFont.getDevice(), fontData);
	}
	
	public static int getHeight2(Font font) {
		return font.getFontData()[0].getHeight();
	}


}
