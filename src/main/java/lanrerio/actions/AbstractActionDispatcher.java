/*
 * Routes action requests to the handler registered under the request's id, so query, enablement
 * and execution for one id all reach the same handler. Registering an id again replaces its
 * handler, and an id must be registered before any request carrying it arrives. Execution is gated
 * on enablement and marked by a flag that other threads can read.
 */
package lanrerio.actions;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractActionDispatcher implements ActionDispatcher {

    private Map<String, ActionHandler> handlers = new HashMap<>();
    /**
     * Volatile so that isExecuting sees the current value from any thread; it is true only while a
     * handler's execute is running.
     */
    private volatile boolean executing = false;

    public void registerHandler(String id, ActionHandler handler) {
        handlers.put(id, handler);
    }

    @Override
    public String query(ActionRequest request) {
        return handlers.get(request.getId()).query(request);
    }

    @Override
    public boolean isEnabled(ActionRequest request) {
        return handlers.get(request.getId()).isEnabled(request);
    }

    @Override
    public void execute(ActionRequest request) {
        // A disabled action is skipped silently. AbstractActionHandler's isEnabled throws, so a
        // handler built on it must override isEnabled before it can run here.
        if (!isEnabled(request))
            return;
        System.out.println("execAction(), id = " + request.getId());
        executing = true;
        try {
            handlers.get(request.getId()).execute(request);
        } finally {
            executing = false;
        }
    }

    public boolean isExecuting() {
        return executing;
    }

}
