/*
 * Drag phases of GradientSlider: IDLE until the mouse moves with the knob pressed, then MOVE.
 */
package lanrerio.widgets;

enum DragState {
    IDLE, MOVE
}
