package lanrerio.tags.ui.view.scroll.cell;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.ui.view.scroll.style.BarSettings;
import lanrerio.widgets.SwtUtils;

/**
 * The visual cell of an item: a preview of an image file, else the item icon
 * on a rounded bar; with width -2 the icon alone.
 */
public class BarCell extends CellRenderer {

    private final BarSettings settings;
    private final String icon;
    private final Path imageFile;
    private Image preview;
    private int previewWidth;
    private boolean iconOnly;

    /**
     * @param icon file name in the item icons folder, or null
     * @param imageFile image file to preview, or null
     */
    public BarCell(BarSettings settings, String icon, Path imageFile) {
        this.settings = settings;
        this.icon = icon;
        this.imageFile = imageFile;
    }

    @Override
    public Point measure(GC gc, int width, int heightHint) {
        iconOnly = width < 0;
        if (!iconOnly && imageFile != null) {
            if (preview == null || previewWidth != width) {
                dispose();
                preview = loadPreview(imageFile, width);
                previewWidth = width;
            }
            if (preview != null) {
                return new Point(preview.getBounds().width, preview.getBounds().height);
            }
        }
        return new Point(iconOnly ? settings.height : width, settings.height);
    }

    private static Image loadPreview(Path file, int width) {
        ImageData data;
        try {
            data = new ImageData(file.toString());
        } catch (SWTException e) {
            return null;
        }
        Display display = Display.getDefault();
        Point size = SwtUtils.fitSize(new Point(data.width, data.height), new Point(width, width), 1f);
        Image image = new Image(display, data);
        Image preview = new Image(display, Math.max(size.x, 1), Math.max(size.y, 1));
        GC gc = new GC(preview);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(image, 0, 0, data.width, data.height, 0, 0, size.x, size.y);
        gc.dispose();
        image.dispose();
        return preview;
    }

    @Override
    public void draw(GC gc, Point origin) {
        Point size = getSize();
        if (preview != null && !iconOnly) {
            gc.drawImage(preview, origin.x, origin.y);
            gc.setLineWidth(settings.gap);
            gc.setForeground(Theme.colorGray);
            SwtUtils.drawBorder(gc, origin.x, origin.y, size.x, size.y);
            return;
        }
        int iconSize = size.y - 2 * settings.gap;
        if (!iconOnly) {
            gc.setBackground(Theme.colorBorder);
            SwtUtils.fillRoundRect(gc, origin.x, origin.y, size.x, size.y, settings.radius);
        } else {
            iconSize = size.y;
        }
        if (icon != null && iconSize > 0) {
            gc.drawImage(DialogUtils.loadScaledImage(icon, iconSize), origin.x + (size.x - iconSize) / 2, origin.y + (size.y - iconSize) / 2);
        }
    }

    @Override
    public void dispose() {
        if (preview != null) {
            preview.dispose();
            preview = null;
        }
    }
}
