/*
 * Reopens the database the library reports as current, passing its stored drive and name to the
 * coordinator's openDatabase with false. Enabled only while a database is open and the bookmark
 * controller is not busy.
 */
package lanrerio.tags.bridge;

import java.nio.file.Path;

import lanrerio.actions.AbstractActionHandler;
import lanrerio.actions.ActionRequest;
import lanrerio.tags.DatabaseConfig;

class OpenDatabaseAction extends AbstractActionHandler {
    
    final LicenseCoordinator parent;
    
    OpenDatabaseAction(LicenseCoordinator parent) {
        this.parent = parent;
    }
    
    @Override
    public boolean isEnabled(ActionRequest request) {
        if (parent.bookmarkController.isBusy())
            return false;
        return parent.tagSession.isDatabaseOpen();
    }
    
    @Override
    public void execute(ActionRequest request) {
        DatabaseConfig cfg = parent.library.getCurrentDatabase();
        parent.openDatabase(Path.of(cfg.databaseDrive), cfg.databaseName, false);
    }
}
