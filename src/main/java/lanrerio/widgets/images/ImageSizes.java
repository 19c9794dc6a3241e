package lanrerio.widgets.images;

import java.nio.file.Path;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ImageSizes {

	/** File extensions of the image formats SWT decodes. */
	private static final Set<String> extensions = Set.of("png", "jpg", "jpeg", "gif", "bmp", "ico", "tif", "tiff");

	public static Point getSize(Image image) {
		Rectangle bounds = image.getBounds();
		return new Point(bounds.width, bounds.height);
	}

	/** @return true for a file of an image format the viewer can show */
	public static boolean isValid(Path file) {
		String name = file.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot != -1 && extensions.contains(name.substring(dot + 1).toLowerCase());
	}
}
