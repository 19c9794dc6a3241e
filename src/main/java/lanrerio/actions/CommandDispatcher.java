/*
 * Runs a command request; unlike actions, it has no query or enablement step.
 */
package lanrerio.actions;

public interface CommandDispatcher {
    void execute(CommandRequest request);
}
