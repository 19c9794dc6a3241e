/*
 * Base for action handlers in which query and isEnabled throw AppRuntimeException, so subclasses
 * override whichever the dispatcher will call and supply execute.
 */
package lanrerio.actions;

import lanrerio.util.AppRuntimeException;

public abstract class AbstractActionHandler implements ActionHandler {

    @Override
    public String query(ActionRequest request) {
        throw new AppRuntimeException();
    }

    @Override
    public boolean isEnabled(ActionRequest request) {
        throw new AppRuntimeException();
    }

}
