/*
 * Carries the string id that command dispatchers use to pick a registered handler.
 */
package lanrerio.actions;

public interface CommandRequest {
    String getId();
}
