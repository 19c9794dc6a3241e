package lanrerio.tags.ui.view.scroll.cell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import lanrerio.tags.ui.TextDrawing;
import lanrerio.tags.ui.view.scroll.style.TagSettings;
import lanrerio.widgets.DpiScaler;

/** Tags of an item as chips on the current background, one per tag path, wrapped into lines. */
public class TagCell extends RowCell {

    private final TagSettings settings;
    private final List<List<String>> tags;
    private final int padding = DpiScaler.toRoundedPixels(117, 3.0);
    private List<String> labels = new ArrayList<>();
    private List<Rectangle> chips = new ArrayList<>();

    public TagCell(TagSettings settings, List<List<String>> tags, int lineHeight) {
        super("", lineHeight);
        this.settings = settings;
        this.tags = tags;
    }

    @Override
    public Point measure(GC gc, int width, int heightHint) {
        labels = new ArrayList<>();
        chips = new ArrayList<>();
        int maxLines = maxLines(heightHint);
        int x = 0, line = 0, right = 0;
        for (List<String> path : tags) {
            String label = settings.tagLastOnly ? path.get(path.size() - 1) : String.join(" / ", path);
            int chipWidth = gc.textExtent(label).x + 2 * padding;
            if (x > 0 && x + chipWidth > width) {
                x = 0;
                line++;
            }
            if (line == maxLines) {
                break;
            }
            labels.add(label);
            chips.add(new Rectangle(x, line * lineHeight, chipWidth, lineHeight - 1));
            right = Math.max(right, x + chipWidth);
            x += chipWidth + padding;
        }
        return new Point(right, chips.isEmpty() ? lineHeight : (line + (x > 0 ? 1 : 0)) * lineHeight);
    }

    @Override
    public void draw(GC gc, Point origin) {
        for (int i = 0; i < chips.size(); i++) {
            Rectangle chip = chips.get(i);
            gc.fillRoundRectangle(origin.x + chip.x, origin.y + chip.y, chip.width, chip.height, 2 * padding, 2 * padding);
            TextDrawing.drawText(gc, labels.get(i), origin.x + chip.x + padding, origin.y + chip.y);
        }
    }
}
