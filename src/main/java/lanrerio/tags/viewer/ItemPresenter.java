package lanrerio.tags.viewer;

/**
 * One item shown by the viewer on its shared canvas. Only the active one
 * paints; the others are kept loaded or disposed by the viewer.
 */
interface ItemPresenter {

  void activate();

  void deactivate();

  // starts loading in the background; onLoaded runs when done
  void load();

  void dispose();

  boolean isLoaded();

  LoadState getState();

  void setOnLoaded( Runnable onLoaded );

  // runs when the zoom or the shown size changes
  void setOnChange( Runnable onChange );

  void zoom( ZoomCommand command );

  boolean canZoom( ZoomCommand command );

  // size and zoom of the shown item, for the info bar
  String getDetails();

  // shows a short-lived hint over the item; null shows nothing
  void showHint( String hint );

}
