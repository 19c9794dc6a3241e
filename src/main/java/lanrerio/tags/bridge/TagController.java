/*
 * Owns one AppRunner, CoreTags, BookmarkController and LicenseCoordinator, each created with the
 * controller, and hands them out through getters. attach stores the dispatcher as the dialog host
 * and then binds each sub-controller to this controller; until attach runs, getDialogHost returns
 * null. run and the item, tag and drive queries delegate to the app runner and CoreTags.
 */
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
    private DialogHost dialogHost;
    
    private AppRunner appRunner = new AppRunner();
    
    private CoreTags coreTags = new CoreTags();
    
    private BookmarkController bookmarkController = new BookmarkController();
    
    private LicenseCoordinator licenseCoordinator = new LicenseCoordinator();
    
    
    public void attach(CommandDispatcher src) {
        // The cast requires the dispatcher to be a DialogHost, otherwise ClassCastException is
        // thrown before any sub-controller is bound. The host is stored first so it is already set
        // when the sub-controllers bind.
        this.dialogHost = (DialogHost) src;
        appRunner.bindEvents(this);
        coreTags.attach(this);
        bookmarkController.registerHandlers(this);
        licenseCoordinator.attach(this);
    }
    
    public int run(String[] args) {
        return appRunner.run(args);
    }
    
    public DialogHost getDialogHost() {
        return dialogHost;
    }
    
    public AppRunner getAppRunner() {
        return appRunner;
    }
    
    public CoreTags getCoreTags() {
        return coreTags;
    }
    
    public BookmarkController getBookmarkController() {
        return bookmarkController;
    }
    
    public PathDateFilter getItemInfo(int id) {
        return coreTags.getItemInfo(id);
    }
    
    /**
     * Converts the tag set through CoreTags, giving a list of string lists.
     */
    public List<List<String>> getTagLists(TagSet tags) {
        return coreTags.tagsToStrings(tags);
    }
    
    public LicenseCoordinator getLicenseCoordinator() {
        return licenseCoordinator;
    }
    
    /**
     * Calls newDriveLookup on every call instead of caching a lookup.
     */
    public ItemLookup getDrives() {
        return coreTags.newDriveLookup();
    }
}
