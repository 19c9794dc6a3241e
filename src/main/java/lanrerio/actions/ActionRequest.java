/*
 * Carries the string id that action dispatchers use to pick a registered handler.
 */
package lanrerio.actions;

public interface ActionRequest {
    String getId();
}
