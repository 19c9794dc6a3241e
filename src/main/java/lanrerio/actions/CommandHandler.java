/*
 * Performs one command; AbstractCommandDispatcher calls run on the handler registered under the
 * request id.
 */
package lanrerio.actions;

public interface CommandHandler {
    void run(CommandRequest request);
}
