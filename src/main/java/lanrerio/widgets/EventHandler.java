/*
 * Callback contract that receives a MouseEvent through its single handleEvent method.
 */
package lanrerio.widgets;

public interface EventHandler {
    void handleEvent(MouseEvent evt);
}
