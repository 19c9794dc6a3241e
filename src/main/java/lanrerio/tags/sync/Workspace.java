/*
 * Gives access to a workspace's history storage and the path it is stored at.
 */
package lanrerio.tags.sync;

import java.nio.file.Path;

import lanrerio.chain.StorageHolder;

public interface Workspace {
    
    StorageHolder getHistory();
    
    Path getPath();
}
