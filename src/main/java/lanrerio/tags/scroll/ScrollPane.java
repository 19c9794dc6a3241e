/*
 * Scrolls a data source vertically inside a canvas, with a Slider beside it in a two-column grid.
 * The slider's selection is the scroll offset: updateContent shifts the data source up by that
 * amount and redraws the canvas. updateScrollBar sets the slider range from the data source height
 * and the thumb from the canvas height, and resizes, wheel events and slider moves all go through
 * these two methods.
 */
package lanrerio.tags.scroll;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Slider;

import lanrerio.widgets.CompositeComponent;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridDataBuilder;
import lanrerio.widgets.GridLayoutBuilder;
import lanrerio.widgets.UiComponent;

public class ScrollPane extends Composite {
    private Canvas canvas;
    private Slider scrollBar;
    private CompositeComponent content;
    UiComponent dataSource;
    boolean fitWidth = true;

    public ScrollPane(Composite parent, int flags) {
        super(parent, flags);
        canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
        scrollBar = new Slider(this, SWT.VERTICAL);
        content = createContent(canvas);
        setLayout(GridLayoutBuilder.create()
                .setNumColumns(2)
                .setMarginWidth(0)
                .setMarginHeight(0)
                .setHorizontalSpacing(0)
                .build()
        );
        canvas.setLayoutData(GridDataBuilder.create()
                .setGrabExcessHorizontalSpace(true)
                .setHorizontalAlignment(SWT.FILL)
                .setGrabExcessVerticalSpace(true)
                .setVerticalAlignment(SWT.FILL)
                .build()
        );
        scrollBar.setLayoutData(GridDataBuilder.create()
                .setGrabExcessVerticalSpace(true)
                .setVerticalAlignment(SWT.FILL)
                .build()
        );
        canvas.addListener(SWT.Resize, e -> {
            // The range is updated before the offset so the selection is checked against the new
            // canvas height.
            updateScrollBar();
            updateContent();
        });
        addListener(SWT.MouseWheel, e -> {
            // SWT reports a positive count for wheel-up, so subtracting moves the view up by 5
            // scaled pixels per notch.
            scrollTo(scrollBar.getSelection() - e.count * DpiScaler.toPixels(5));
        });
        scrollBar.addListener(SWT.Selection, e -> {
            updateContent();
        });
    }

    private CompositeComponent createContent(Control parent) {
        return new ScrollContent(this, parent);
    }

    private void updateContent() {
        if (dataSource != null) {
            // The negative y offset moves the source up by the scroll amount within the content.
            content.setChildOffset(dataSource, new Point(0, -scrollBar.getSelection()));
        }
        canvas.redraw();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public CompositeComponent getContent() {
        return content;
    }

    public void setDataSource(UiComponent dataSource) {
        this.dataSource = dataSource;
        // A new source always starts at the top.
        resetScroll();
        refresh();
    }

    public void resetScroll() {
        scrollBar.setSelection(0);
        updateContent();
    }

    public void scrollTo(int pos) {
        scrollBar.setSelection(pos);
        updateContent();
    }

    public int getScrollPosition() {
        return scrollBar.getSelection();
    }

    /**
     * Call after the source's size changes so the scroll range and hover state follow it.
     */
    public void refresh() {
        content.refreshMouseMove();
        updateScrollBar();
        updateContent();
    }

    private void updateScrollBar() {
        Point canvasSize = canvas.getSize();
        Point sourceSize = dataSource != null? dataSource.getSize(): new Point(0, 0);
        scrollBar.setMinimum(0);
        scrollBar.setMaximum(sourceSize.y);
        // A thumb the size of the viewport lets the selection reach source height minus canvas
        // height, which scrolls the last pixel into view.
        scrollBar.setThumb(canvasSize.y);
        scrollBar.setIncrement(DpiScaler.toPixels(5));
        scrollBar.setPageIncrement(canvasSize.y);
        // Scrolling is enabled only when the source is taller than the canvas.
        scrollBar.setEnabled(sourceSize.y > canvasSize.y);
    }
}
