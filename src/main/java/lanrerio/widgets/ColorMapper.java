/*
 * Turns a slider value into the colour drawn at that point of a GradientSlider track.
 */
package lanrerio.widgets;

import org.eclipse.swt.graphics.RGB;

public interface ColorMapper {
    RGB mapToColor(double value);
}
