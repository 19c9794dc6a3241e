/*
 * Implements DialogHost by forwarding each operation to one of three collaborators it creates
 * itself. The MainWindow handles window and threading calls, while the ImageViewer decides
 * accepts. setModel stores the controller and then registers all three collaborators against this
 * presenter.
 */
package lanrerio.tags.ui;

import lanrerio.actions.AbstractCommandDispatcher;
import lanrerio.tags.ContentKind;
import lanrerio.tags.Item;
import lanrerio.tags.bridge.TagController;
import lanrerio.tags.listing.TagListingView;
import lanrerio.tags.viewer.ImageViewer;

public class DialogPresenter extends AbstractCommandDispatcher implements DialogHost {

    /**
     * actions must be a TagController or the cast throws; model is assigned first so the
     * registration calls below can already read it through getModel.
     */
    public void setModel(lanrerio.actions.ActionDispatcher actions) {
        this.model = (TagController) actions;

        binder.registerHandlers(this);
        pageBinder.bindActions(this);
        detailsBinder.bind(this);
    }
    private TagController model;

    public TagController getModel() {
        return model;
    }

    public MainWindow getBinder() {
        return binder;
    }

    public TagListingView getPageBinder() {
        return pageBinder;
    }

    public ImageViewer getDetailsBinder() {
        return detailsBinder;
    }

    /**
     * Attributes.
     */

    private MainWindow binder = new MainWindow();

    private TagListingView pageBinder = new TagListingView();

    private ImageViewer detailsBinder = new ImageViewer();

    /**
     * Actions.
     */

    @Override
    public void open() {
        binder.open();
    }

    @Override
    public void close() {
        binder.runEventLoop();
    }

    @Override
    public void refresh() {
        binder.dispose();
    }

    @Override
    public void reset() {
        binder.activate();
    }

    @Override
    public void post(Runnable runnable) {
        binder.runAsync(runnable);
    }

    @Override
    public void postLater(Runnable runnable) {
        binder.runSync(runnable);
    }

    @Override
    public void show(Object selected, ContentKind type) {
        binder.copyToClipboard(selected, type);
    }

    @Override
    public boolean accepts(Item item) {
        // Filtering is decided by the details viewer rather than the window.
        return detailsBinder.matchesFilter(item);
    }

}
