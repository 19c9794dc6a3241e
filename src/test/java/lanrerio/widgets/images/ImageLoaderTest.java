package lanrerio.widgets.images;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Icons as the widgets load them: a PNG scaled square, tinted keeping its alpha, lighter on hover, cached.
class ImageLoaderTest {

	@TempDir
	Path tmp;

	@Test
	void scalesTintsAndCachesIcons() {
		Display.getDefault();
		// 8x8: left half opaque red, right half transparent
		ImageData src = new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				src.setPixel(x, y, 0xFF0000);
				src.setAlpha(x, y, x < 4 ? 255 : 0);
			}
		}
		org.eclipse.swt.graphics.ImageLoader saver = new org.eclipse.swt.graphics.ImageLoader();
		saver.data = new ImageData[] { src };
		Path file = tmp.resolve("icon.png");
		saver.save(file.toString(), SWT.IMAGE_PNG);

		Image plain = ImageLoader.load(file, 4, null, null);
		assertEquals(4, ImageSizes.getSize(plain).x);
		ImageData data = plain.getImageData();
		assertEquals(new RGB(255, 0, 0), data.palette.getRGB(data.getPixel(0, 0)));
		assertEquals(255, data.getAlpha(1, 1));
		assertEquals(0, data.getAlpha(3, 1));

		ImageData tinted = ImageLoader.load(file, 4, 0x3F93CC, null).getImageData();
		assertEquals(new RGB(0x3F, 0x93, 0xCC), tinted.palette.getRGB(tinted.getPixel(0, 0)));
		assertEquals(0, tinted.getAlpha(3, 1));
		ImageData hover = ImageLoader.load(file, 4, 0x3F93CC, 1.15).getImageData();
		RGB light = hover.palette.getRGB(hover.getPixel(0, 0));
		assertTrue(light.getHSB()[2] > new RGB(0x3F, 0x93, 0xCC).getHSB()[2]);

		assertSame(plain, ImageLoader.load(file, 4, null, null));
		assertTrue(ImageSizes.isValid(Path.of("a/photo.JPG")));
		assertFalse(ImageSizes.isValid(Path.of("notes.txt")));
	}
}
