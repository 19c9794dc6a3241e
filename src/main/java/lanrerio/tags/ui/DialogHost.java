/*
 * Declares eight host operations on top of command dispatching: four without arguments, two taking
 * a Runnable, one showing a selection with its kind, and one testing an item.
 */
package lanrerio.tags.ui;

import lanrerio.tags.ContentKind;
import lanrerio.tags.Item;

public interface DialogHost extends lanrerio.actions.CommandDispatcher {

    //region actions

    void open();

    void close();

    void refresh();

    void reset();

    void post(Runnable runnable);

    void postLater(Runnable runnable);

    void show(Object selected, ContentKind type);

    boolean accepts(Item item);

    //endregion

}
