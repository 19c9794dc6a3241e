package lanrerio.widgets.images;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import lanrerio.widgets.Colors;

/** Loads icons scaled to a square size, optionally tinted; results are cached and never disposed. */
public class ImageLoader {

	private static Map<List<Object>, Image> imageCache = new HashMap<>();

	/**
	 * @param color 0xRRGGBB tint for every pixel (alpha is kept), or null for the image colors
	 * @param factor shade factor of {@link Colors#shadeRgb} (hover), or null
	 */
	public static Image load(Path file, int size, Integer color, Double factor) {
		List<Object> key = Arrays.asList(file, size, color, factor);
		Image image = imageCache.get(key);
		if (image == null) {
			image = new Image(Display.getDefault(), createData(new ImageData(file.toString()), size, color, factor));
			imageCache.put(key, image);
		}
		return image;
	}

	static ImageData createData(ImageData src, int size, Integer color, Double factor) {
		ImageData dst = new ImageData(size, size, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		RGB tint = color == null ? null : new RGB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
		if (tint != null && factor != null) {
			tint = Colors.shadeRgb(tint, factor);
		}
		// area average of the source pixels covered by each target pixel, weighted by alpha
		for (int y = 0; y < size; y++) {
			int y0 = y * src.height / size, y1 = Math.max(y0 + 1, (y + 1) * src.height / size);
			for (int x = 0; x < size; x++) {
				int x0 = x * src.width / size, x1 = Math.max(x0 + 1, (x + 1) * src.width / size);
				long r = 0, g = 0, b = 0, a = 0;
				for (int sy = y0; sy < y1; sy++) {
					for (int sx = x0; sx < x1; sx++) {
						int pixel = src.getPixel(sx, sy);
						int alpha = pixel == src.transparentPixel ? 0 : src.getAlpha(sx, sy);
						RGB rgb = src.palette.getRGB(pixel);
						r += rgb.red * alpha;
						g += rgb.green * alpha;
						b += rgb.blue * alpha;
						a += alpha;
					}
				}
				int count = (x1 - x0) * (y1 - y0);
				RGB rgb = a == 0 ? new RGB(0, 0, 0) : new RGB((int) (r / a), (int) (g / a), (int) (b / a));
				if (tint != null) {
					rgb = tint;
				} else if (factor != null) {
					rgb = Colors.shadeRgb(rgb, factor);
				}
				dst.setPixel(x, y, dst.palette.getPixel(rgb));
				dst.setAlpha(x, y, (int) (a / count));
			}
		}
		return dst;
	}
}
