package lanrerio.tags.ui.view.scroll.style;

/** Settings of the visual cell: icon or preview of an item. */
public class BarSettings {
    public int height;
    public int radius;
    public int gap;
    public int style;

    /** Height of the icon bar. */
    public void setHeight(int height) {
        this.height = height;
    }

    /** Corner radius of the icon bar. */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /** Border width around the bar and the preview. */
    public void setGap(int gap) {
        this.gap = gap;
    }

    /** Vertical alignment in the cell (SWT.CENTER, SWT.END). */
    public void setStyle(int style) {
        this.style = style;
    }
}
