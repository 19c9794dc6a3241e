/*
 * Supplies gradient colours for the saturation slider: the picker's current hue and brightness,
 * with the slider value as saturation.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.RGB;

class SaturationMapper implements ColorMapper {

    final HsbColorPicker picker;

    SaturationMapper(HsbColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public RGB mapToColor(double value) {
        return new RGB((float)picker.hue, (float)value, (float)picker.brightness);
    }

}
