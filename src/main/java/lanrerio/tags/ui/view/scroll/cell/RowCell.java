package lanrerio.tags.ui.view.scroll.cell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import lanrerio.tags.ui.TextDrawing;

/** Text cell: the text is wrapped into as many lines as the height hint holds, the last one cut with an ellipsis. */
public class RowCell extends CellRenderer {

    private final String text;
    protected final int lineHeight;
    private List<String> lines = new ArrayList<>();

    public RowCell(String text, int lineHeight) {
        this.text = text.replace('\n', ' ').trim();
        this.lineHeight = lineHeight;
    }

    /** @return the height of the given number of text lines */
    public int lineHeight(int lines) {
        return lines * lineHeight;
    }

    protected int maxLines(int heightHint) {
        return Math.max(1, heightHint / lineHeight);
    }

    @Override
    public Point measure(GC gc, int width, int heightHint) {
        lines = wrap(gc, text, width, maxLines(heightHint));
        int textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, gc.textExtent(line).x);
        }
        return new Point(textWidth, lineHeight(lines.size()));
    }

    @Override
    public void draw(GC gc, Point origin) {
        for (int i = 0; i < lines.size(); i++) {
            TextDrawing.drawText(gc, lines.get(i), origin.x, origin.y + i * lineHeight);
        }
    }

    static List<String> wrap(GC gc, String text, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        String rest = text;
        while (!rest.isEmpty()) {
            int count = fit(gc, rest, width, "");
            if (count < rest.length()) {
                if (lines.size() + 1 == maxLines) {
                    lines.add(rest.substring(0, fit(gc, rest, width, "\u2026")) + "\u2026");
                    break;
                }
                int space = rest.lastIndexOf(' ', count);
                if (space > 0) {
                    count = space + 1;
                }
            }
            lines.add(rest.substring(0, count).trim());
            rest = rest.substring(count).trim();
        }
        return lines;
    }

    /** @return how many leading chars of text (at least 1) fit into width with the suffix */
    private static int fit(GC gc, String text, int width, String suffix) {
        int low = 1, high = text.length();
        while (low < high) {
            int middle = (low + high + 1) / 2;
            if (gc.textExtent(text.substring(0, middle) + suffix).x <= width) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }
}
