/*
 * Supplies gradient colours for the hue slider: the slider value as hue in degrees, with the
 * picker's current saturation and brightness read at each call.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.RGB;

class HueMapper implements ColorMapper {

    final HsbColorPicker picker;

    HueMapper(HsbColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public RGB mapToColor(double value) {
        return new RGB((float)value, (float)picker.saturation, (float)picker.brightness);
    }

}
