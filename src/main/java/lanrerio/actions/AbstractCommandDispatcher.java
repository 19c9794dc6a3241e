/*
 * Maps command ids to handlers and runs the matching one after printing the id to standard output,
 * with no enablement check. Registering an id again replaces its handler, and an id must be
 * registered before it is executed.
 */
package lanrerio.actions;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCommandDispatcher implements CommandDispatcher {

    private Map<String, CommandHandler> handlers = new HashMap<>();

    public void registerHandler(String id, CommandHandler handler) {
        handlers.put(id, handler);
    }

    @Override
    public void execute(CommandRequest request) {
        System.out.println("execCommand(), id = " + request.getId());
        handlers.get(request.getId()).run(request);
    }

}
