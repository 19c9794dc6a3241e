/*
 * Horizontal slider drawn as a colour gradient with a rounded knob outline, mapping a value in
 * [minValue, maxValue] onto pixels. Each paint recomputes the geometry from the control size. It
 * caches one Color per track pixel, built from the ColorMapper and rebuilt when the mapper, range
 * or width changes. Mouse input runs a small state machine: press on the knob and move to drag, or
 * press elsewhere and release to jump. Each user change fires Selection listeners with the value
 * as event data, while setValue fires nothing.
 */
package lanrerio.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class GradientSlider extends Canvas {

    private double value = 0.0;
    private double minValue = 0.0;
    private double maxValue = 1.0;

    private ColorMapper colorMapper = null;

    /**
     * Holds one colour per track pixel; an empty array forces a rebuild on the next paint.
     */
    private Color[] colors = new Color[0];
    /**
     * Set in paint. The knob is as wide as the control is high, and the track is the width left
     * after half a knob at each end. knobX is the knob's left edge.
     */
    private int knobRadius, trackLength, knobX;

    private DragState dragState = DragState.IDLE;
    /**
     * True from a press on the knob until release, and it widens the knob outline. dragState
     * becomes MOVE only once the mouse moves.
     */
    private boolean dragging = false;
    /**
     * Set by a press outside the knob, so that the release jumps the value.
     */
    private boolean pendingClick = false;
    private Point pressPoint;
    /**
     * The value at the first move of a drag. Later moves add the pointer offset from pressPoint to
     * it, so the knob keeps the spot where it was grabbed.
     */
    private double dragStartValue;

    private int normalLineWidth;
    private int dragLineWidth;
    private int cornerRadius;
    private Color borderColor;

    public GradientSlider(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, e -> paint(e.gc));
        addListener(SWT.MouseDown,  e -> handleMouse(e));
        addListener(SWT.MouseUp,    e -> handleMouse(e));
        addListener(SWT.MouseMove,  e -> handleMouse(e));
        addListener(SWT.MouseExit,  e -> handleMouse(e));

        // UiMetrics must be initialized before a slider is built, or these read its default zeros.
        normalLineWidth = UiMetrics.smallSize;
        dragLineWidth = UiMetrics.mediumSize;
        cornerRadius = UiMetrics.compactPadding;
        borderColor = new Color(getDisplay(), 120, 120, 120);
        // The cached gradient colours and the border colour are allocated by this control, so they
        // are released with it.
        addListener(SWT.Dispose, e -> {
            disposeColors();
            borderColor.dispose();
        });
    }

    public void setValue(double value) {
        this.value = value;
        // Clamped to the current range and redrawn, but no Selection event is sent.
        clampValue();
        redraw();
    }

    private void clampValue() {
        if (value < minValue)
            value = minValue;
        if (value > maxValue)
            value = maxValue;
    }

    public double getValue() {
        return value;
    }

    public void setRange(double minValue, double maxValue) {
        // An empty or reversed range is rejected. The cached colours are dropped because each
        // pixel now maps to a different value.
        if (minValue >= maxValue)
            throw new IllegalArgumentException("Wrong limits, minValue = " + minValue + ", maxValue = " + maxValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
        clampValue();
        disposeColors();
        redraw();
    }

    public void setColorMapper(ColorMapper mapper) {
        colorMapper = mapper;
        disposeColors();
        redraw();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        redraw();
    }

    private void paint(GC gc) {
        var size = getSize();
        // Example: a 100 by 20 control gives knobRadius 10 and trackLength 80, and a value of 0.5
        // in [0, 1] puts knobX at 40, so the knob spans 40 to 60.
        knobRadius = size.y / 2;
        trackLength = size.x - knobRadius * 2;
        knobX = valueToX(value);

        drawGradient(gc, size);
        if (isEnabled())
            drawKnob(gc, size);
    }

    private void drawGradient(GC gc, Point size) {
        // Drawing needs a mapper and a track at least one pixel long, since colors[0] and
        // colors[trackLength - 1] are read.
        if (colors.length != trackLength) {
            disposeColors();
            buildColors(trackLength);
        }
        // The half-knob margins at each end are filled with the end colours, so the knob sits on
        // matching colour at either limit.
        gc.setBackground(colors[0]);
        gc.fillRectangle(0, 0, knobRadius, size.y);
        for (int i = 0; i < trackLength; i++) {
            gc.setForeground(colors[i]);
            gc.drawLine(knobRadius + i, 0, knobRadius + i, size.y - 1);
        }
        gc.setBackground(colors[trackLength - 1]);
        gc.fillRectangle(knobRadius + trackLength, 0, knobRadius, size.y);
    }

    private void buildColors(int n) {
        colors = new Color[n];
        Display dpy = getDisplay();
        for (int i = 0; i < n; i++) {
            // Pixel i gets the value at offset i along the track, so pixel 0 is minValue. For a 0
            // to 360 range on an 80-pixel track, pixel 40 maps to 180.
            var alpha = xToValue(i);
            var rgb = colorMapper.mapToColor(alpha);
            colors[i] = new Color(dpy, rgb);
        }
    }

    private void disposeColors() {
        for (int i = 0; i < colors.length; i++)
            colors[i].dispose();
        colors = new Color[0];
    }

    private void drawKnob(GC gc, Point size) {
        gc.setAntialias(SWT.ON);
        gc.setLineWidth(dragging ? dragLineWidth : normalLineWidth);
        gc.setForeground(borderColor);
        SwtUtils.drawRoundBorder(gc, knobX, 0, 2 * knobRadius, size.y, cornerRadius);
    }

    private int valueToX(double value) {
        // Inverse of xToValue with rounding. The result is the knob's left edge, which equals the
        // track offset of the knob's centre.
        return (int)Math.round((value - minValue) / (maxValue - minValue) * trackLength);
    }

    private double xToValue(int x) {
        return minValue + (maxValue - minValue) * x / trackLength;
    }

    private void handleMouse(Event e) {
        // A disabled slider ignores all mouse input. MouseExit reaches the handlers but matches no
        // branch in either, so a drag carries on past the edge.
        if (!isEnabled())
            return;
        if (dragState == DragState.IDLE)
            handleIdleMouse(e);
        else if (dragState == DragState.MOVE)
            handleDragMouse(e);
    }

    private void handleIdleMouse(Event evt) {
        var cursor = new Point(evt.x, evt.y);
        if (evt.type == SWT.MouseDown) {
            pressPoint = cursor;
            dragging = false;
            pendingClick = false;
            // The knob covers knobX through knobX plus its width, inclusive at both ends.
            if (cursor.x >= knobX && cursor.x <= knobX + 2 * knobRadius) {
                dragging = true;
                redraw();
            } else
                pendingClick = true;
        } else if (evt.type == SWT.MouseMove) {
            // The first move after a press on the knob starts the drag and is handled at once, so
            // that movement is not lost.
            if (dragging) {
                dragStartValue = value;
                dragState = DragState.MOVE;
                handleDragMouse(evt);
            }
        }
        else if (evt.type == SWT.MouseUp) {
            // Pressing and releasing on the knob without moving only restores the thin outline.
            if (dragging) {
                dragging = false;
                redraw();
            } else if (pendingClick) {
                // Centres the knob on the release point. With knobRadius 10 and an 80-pixel track
                // over [0, 1], a release at x 30 gives xToValue(20) = 0.25.
                value = xToValue(cursor.x - knobRadius);
                clampValue();
                pendingClick = false;
                redraw();
                fireValueChanged(evt);
            }
        }
    }

    private void handleDragMouse(Event evt) {
        var cursor = new Point(evt.x, evt.y);
        if (evt.type == SWT.MouseMove) {
            // Example: over [0, 1] with an 80-pixel track, moving 40 pixels right of the press
            // adds 0.5 to dragStartValue before clamping.
            value = dragStartValue + (maxValue - minValue) * (cursor.x - pressPoint.x) / trackLength;
            clampValue();
            redraw();
            fireValueChanged(evt);
        }
        else if (evt.type == SWT.MouseUp) {
            dragging = false;
            dragState = DragState.IDLE;
            redraw();
        }
    }

    private void fireValueChanged(Event evt) {
        // The incoming mouse event is reused, so listeners see its mouse type and coordinates,
        // with the value set as data.
        Arrays.stream(getListeners(SWT.Selection)).forEach(l -> {
            evt.data = value;
            l.handleEvent(evt);
        });
    }

}
