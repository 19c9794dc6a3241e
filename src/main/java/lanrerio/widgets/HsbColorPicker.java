/*
 * Colour picker made of three stacked GradientSliders: hue from 0 to 360, and saturation and
 * brightness from 0 to 1. It holds the current colour as three HSB fields. Each slider's gradient
 * shows how the colour changes along its own component with the other two fixed, through mappers
 * that read these fields as colours are built. When the user moves a slider, its field is updated
 * and the other two sliders get fresh mappers so their gradients rebuild. Selection listeners on
 * the picker then receive the colour as an RGB. setColor updates the fields and sliders without
 * notifying anyone.
 */
package lanrerio.widgets;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/***********************************************************************
    HSB Color Picker.
 ***********************************************************************/
public class HsbColorPicker extends Composite {

    //--------------------------------------------------------------------------------------------------------------
    // Private fields
    //--------------------------------------------------------------------------------------------------------------

    private GradientSlider hueSlider, saturationSlider, brightnessSlider;

    //--------------------------------------------------------------------------------------------------------------
    // State
    //--------------------------------------------------------------------------------------------------------------

    double hue = 172.0;
    /**
     * Like hue, these are package-visible so the mapper classes can read the current components
     * directly.
     */
    double saturation = 0.63;
    double brightness = 0.96;
    private Color borderColor;
    private int borderWidth = 1;

    //--------------------------------------------------------------------------------------------------------------
    // Construction
    //--------------------------------------------------------------------------------------------------------------

    public HsbColorPicker(Composite parent) {
        super(parent, SWT.NONE);
        ControlStyler.applyStyle(this);

        hueSlider = new GradientSlider(this);
        hueSlider.setRange(0.0, 360.0);

        saturationSlider = new GradientSlider(this);
        saturationSlider.setRange(0.0, 1.0);

        brightnessSlider = new GradientSlider(this);
        brightnessSlider.setRange(0.0, 1.0);

        // The ranges must be set before this call because setValue clamps to the current range;
        // under the default 0 to 1, a hue of 172 would be stored as 1. This call also installs the
        // first mappers, which a slider needs before it can paint.
        syncSliders();

        setLayout(GridLayouts.newSingleColumnLayout(DpiScaler.toPixels(2.0), DpiScaler.toPixels(2.0), DpiScaler.toPixels(3.0)));
        hueSlider.setLayoutData(createSliderLayoutData());
        saturationSlider.setLayoutData(createSliderLayoutData());
        brightnessSlider.setLayoutData(createSliderLayoutData());

        addListener(SWT.Paint, e -> paintBorder(e.gc));
        // The moved slider keeps its mapper, since its own gradient does not depend on its own
        // value; only the other two gradients are rebuilt.
        hueSlider.addListener(SWT.Selection, e -> {
            hue = hueSlider.getValue();
            saturationSlider.setColorMapper(createSaturationMapper());
            brightnessSlider.setColorMapper(createBrightnessMapper());
            fireColorChanged(e);
        });
        saturationSlider.addListener(SWT.Selection, e -> {
            saturation = saturationSlider.getValue();
            hueSlider.setColorMapper(createHueMapper());
            brightnessSlider.setColorMapper(createBrightnessMapper());
            fireColorChanged(e);
        });
        brightnessSlider.addListener(SWT.Selection, e -> {
            brightness = brightnessSlider.getValue();
            hueSlider.setColorMapper(createHueMapper());
            saturationSlider.setColorMapper(createSaturationMapper());
            fireColorChanged(e);
        });
        borderColor = new Color(getDisplay(), 120, 120, 120);
    }

    private GridData createSliderLayoutData() {
        var gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        // This height also fixes the knob width, because a slider's knob is as wide as the slider
        // is high, rounded down to an even number.
        gd.heightHint = DpiScaler.toPixels(4.0);
        gd.widthHint = DpiScaler.toPixels(50.0);
        return gd;
    }

    private void paintBorder(GC gc) {
        var size = getSize();
        gc.setLineWidth(borderWidth);
        gc.setForeground(borderColor);
        SwtUtils.drawBorder(gc, 0, 0, size.x, size.y);
    }

    //--------------------------------------------------------------------------------------------------------------
    // Public Accessors
    //--------------------------------------------------------------------------------------------------------------

    public void setColor(RGB value) {
        // getHSB returns hue in degrees and saturation and brightness from 0 to 1, matching the
        // slider ranges. syncSliders then updates the sliders without firing Selection.
        var arr = value.getHSB();
        hue = arr[0];
        saturation = arr[1];
        brightness = arr[2];
        syncSliders();
    }

    public RGB getColor() {
        // SWT's float constructor treats the three values as hue, saturation and brightness and
        // converts them to RGB.
        return new RGB((float)hue, (float)saturation, (float)brightness);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled slider hides its knob and ignores the mouse, so the child sliders must be
        // switched along with the composite.
        hueSlider.setEnabled(enabled);
        saturationSlider.setEnabled(enabled);
        brightnessSlider.setEnabled(enabled);
    }

    //--------------------------------------------------------------------------------------------------------------
    // Implementation
    //--------------------------------------------------------------------------------------------------------------

    private void syncSliders() {
        hueSlider.setValue(hue);
        // Setting a mapper also clears the slider's cached colours, which is how a gradient is
        // made to rebuild.
        hueSlider.setColorMapper(createHueMapper());
        saturationSlider.setValue(saturation);
        saturationSlider.setColorMapper(createSaturationMapper());
        brightnessSlider.setValue(brightness);
        brightnessSlider.setColorMapper(createBrightnessMapper());
    }

    private ColorMapper createHueMapper()
        { return new HueMapper(this); }

    private ColorMapper createSaturationMapper()
        { return new SaturationMapper(this); }

    private ColorMapper createBrightnessMapper()
        { return new BrightnessMapper(this); }

    private void fireColorChanged(Event evt) {
        // One RGB is built and handed to every listener, and the originating slider event is
        // reused with its data replaced.
        var color = getColor();
        Arrays.stream(getListeners(SWT.Selection)).forEach(l ->
            { evt.data = color; l.handleEvent(evt); });
    }

}
