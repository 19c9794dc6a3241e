/*
 * Per-id contract to which AbstractActionDispatcher forwards its three calls for a matching
 * request.
 */
package lanrerio.actions;

public interface ActionHandler {
    String query(ActionRequest request);
    boolean isEnabled(ActionRequest request);
    void execute(ActionRequest request);
}
