/*
 * Entry point for actions keyed by request id: read a string, test enablement, or run.
 */
package lanrerio.actions;

public interface ActionDispatcher {
    String query(ActionRequest request);
    boolean isEnabled(ActionRequest request);
    void execute(ActionRequest request);
}
