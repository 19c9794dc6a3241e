package lanrerio.tags.bridge;

import java.util.List;

import lanrerio.actions.AbstractActionDispatcher;
import lanrerio.actions.CommandDispatcher;
import lanrerio.tags.ItemLookup;
import lanrerio.tags.PathDateFilter;
import lanrerio.tags.TagSet;
import lanrerio.tags.ui.DialogHost;

/**
 * Creates the sub-controllers and binds them to this controller when it is attached.
 */
public class TagController extends AbstractActionDispatcher implements TagsListener {
    /** The dialog host passed to {@link #attach}. */
    private DialogHost model;
    
    private AppRunner dataLoader = new AppRunner();
    
    private CoreTags tagStore = new CoreTags();
    
    private BookmarkController pathChecker = new BookmarkController();
    
    private LicenseCoordinator context = new LicenseCoordinator();
    
    
    public void attach(CommandDispatcher src) {
        this.model = (DialogHost) src;
        dataLoader.bindEvents(this);
        tagStore.attach(this);
        pathChecker.registerHandlers(this);
        context.attach(this);
    }
    
    public int run(String[] args) {
        return dataLoader.run(args);
    }
    
    public DialogHost getModel() {
        return model;
    }
    
    public AppRunner getDataLoader() {
        return dataLoader;
    }
    
    public CoreTags getTagStore() {
        return tagStore;
    }
    
    public BookmarkController getPathChecker() {
        return pathChecker;
    }
    
    public PathDateFilter getTag(int id) {
        return tagStore.getTag(id);
    }
    
    public List<List<String>> getTagLists(TagSet tags) {
        return tagStore.tagsToStrings2(tags);
    }
    
    public LicenseCoordinator getContext() {
        return context;
    }
    
    public ItemLookup getDrives() {
        return tagStore.newTagsRef();
    }
}
