/*
 * Supplies gradient colours for the brightness slider: the picker's current hue and saturation
 * with the slider value as brightness, read at each call.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.RGB;

class BrightnessMapper implements ColorMapper {

    final HsbColorPicker picker;

    BrightnessMapper(HsbColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public RGB mapToColor(double value) {
        return new RGB((float)picker.hue, (float)picker.saturation, (float)value);
    }

}
