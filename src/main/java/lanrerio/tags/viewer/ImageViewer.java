/*
 * Shows a list of image items one at a time on a canvas, with a toolbar for zoom, full screen,
 * previous/next and close, and an info bar for the current item. open picks the list and starting
 * index, showItems builds the page through the host window and activates the first item. Item
 * views are created lazily per index and cached in itemViews; moving the current index deactivates
 * the old view, activates the new one, disposes views outside preloadRange and loads the direct
 * neighbours once the current one has loaded. The shell's full-screen and maximized state is
 * swapped with a saved state on open and close, so the viewer keeps its own window state across
 * sessions.
 */
package lanrerio.tags.viewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import lanrerio.util.Platform;
import lanrerio.widgets.Colors;
import lanrerio.widgets.ControlStyler;
import lanrerio.widgets.DpiScaler;
import lanrerio.widgets.GridLayouts;
import lanrerio.widgets.ToggleButton;
import lanrerio.tags.TagSet;
import lanrerio.tags.Item;
import lanrerio.tags.items.XmlTag;
import lanrerio.tags.model.TagListTag;
import lanrerio.tags.bridge.TagController;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.DialogPresenter;
import lanrerio.tags.ui.DialogUtils;
import lanrerio.tags.ui.MainWindow;
import lanrerio.tags.ui.Theme;
import lanrerio.tags.listing.TagListingView;

public class ImageViewer  {
  
  private TagController dispatcher;
  private MainWindow viewHost;
  private TagListingView itemStore;

  private Display display;
  Shell shell;
  private Composite content;
  Canvas canvas;
  Composite toolbar;
  private ToggleButton zoomFitButton;
  private ToggleButton zoomOutButton;
  private ToggleButton zoomInButton;
  private ToggleButton zoomActualButton;
  private ToggleButton fullScreenButton;
  private ToggleButton previousButton;
  private ToggleButton nextButton;
  private ToggleButton closeButton;
  InfoBar infoBar;

  private List<Item> items;
  private int currentIndex;

  private Map<Integer,ItemPresenter> itemViews;
  // number of items on each side of the current one that are kept loaded
  private final int preloadRange
    = Platform.isLinux()
    ? 1
    : 2;
  private boolean debug = false;

  /**
   * Must run before open, since open and showItems use the controller, host window and listing
   * view taken from the dialog here.
   */
  public void bind(DialogPresenter dialog) {
    dispatcher = dialog.getModel();
    viewHost = dialog.getBinder();
    itemStore = dialog.getPageBinder();
    dialog.registerHandler(TagListTag.className, new ViewerListener(this));
  }

  public boolean matchesFilter(Item item) {
    return DialogUtils.isImageFile(item);
  }

  /**
   * With several items the viewer starts at the first one; with exactly one, it instead shows
   * every image item from the listing and starts at the given item's position in that list.
   */
  void open(List<Item> currentItems) {
    if( debug ) {
      System.out.println("open(), items.size() = " + currentItems.size());
    }
    int index = 0;
    if( currentItems.size() == 1 ) {
      Item item = currentItems.get(0);
      currentItems = filterItems( itemStore.getItems() );
      index = currentItems.indexOf( item );
    }
    showItems(currentItems, index);
  }

  private List<Item> filterItems(List<Item> items) {
    return items
      .stream()
      .filter( item -> matchesFilter( item ) )
      .collect( Collectors.toCollection( ArrayList::new ) );
  }

  /**
   * On return canvas and display are set, so this relies on showPage running the factory before it
   * returns. When restoreState has just entered full screen, the first activation is posted with
   * asyncExec so it runs on a later pass of the event loop, after the full-screen switch.
   */
  private void showItems(List<Item> items, int current) {
    this.items = items;
    this.currentIndex = current;
    this.itemViews = new HashMap<>();
    viewHost.showPage( container -> {
      display = container.getDisplay();
      shell = container.getShell();
      content = createContent( container );
      bindListeners();
      return content;
    } );
    boolean restored = restoreState();
    canvas.setFocus();
    if( !restored ) {
      moveToItem( -1 );
    } else {
      display.asyncExec( () -> moveToItem( -1 ) );
    }
  }
  
  private Composite createContent( Composite parent ) {
    Composite composite = new Composite( parent, SWT.NONE );
    ControlStyler.applyStyle( composite );
    int canvasStyle = SWT.NONE;
    if( Platform.isWindows() ) {
      canvasStyle |= SWT.DOUBLE_BUFFERED;
    }
    // Double buffering is requested only on Windows.
    canvas = new Canvas( composite, canvasStyle );
    toolbar = createToolbar( composite );
    infoBar = new InfoBar( composite );
    composite.setLayout( new ViewerLayout( this ) );
    canvas.setLayout( new FillLayout() );
    return composite;
  }
  
  /**
   * The grid has 12 columns for the 12 controls, so everything sits in one row; spacer2 and
   * spacer3 take the spare width on either side of previous/next.
   */
  private Composite createToolbar( Composite parent ) {
    Composite composite = new Composite( parent, SWT.NONE );
    ControlStyler.applyStyle( composite );
    zoomInButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( zoomInButton, "icons8_zoom_in.png", Theme.colorHeader, 1.15d );
    zoomInButton.setToolTipText( UiStrings.zoomInAction );
    zoomOutButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( zoomOutButton, "icons8_zoom_out.png", Theme.colorHeader, 1.15d );
    zoomOutButton.setToolTipText( UiStrings.zoomOutAction );
    zoomFitButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( zoomFitButton, "icons8_zoom_fit.png", Theme.colorHeader, 1.15d );
    zoomFitButton.setToolTipText( UiStrings.zoomFitAction );
    zoomActualButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( zoomActualButton, "icons8_zoom_actual.png", Theme.colorHeader, 1.15d );
    zoomActualButton.setToolTipText( UiStrings.zoomActualAction );
    Label spacer1 = new Label( composite, SWT.NONE );
    fullScreenButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( fullScreenButton, "icons8_full_screen.png", Theme.colorHeader, 1.15d );
    fullScreenButton.setToolTipText( UiStrings.fullScreenAction );
    // The full-screen button is hidden on macOS.
    fullScreenButton.setVisible( !Platform.isMac() );
    Label spacer2 = new Label( composite, SWT.NONE );
    previousButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( previousButton, "icons8_arrow.png", Theme.colorHeader, 1.15d );
    previousButton.setToolTipText( UiStrings.previousAction );
    nextButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( nextButton, "icons8_arrow2.png", Theme.colorHeader, 1.15d );
    nextButton.setToolTipText( UiStrings.nextAction );
    Label spacer3 = new Label( composite, SWT.NONE );
    Label spacer4 = new Label( composite, SWT.NONE );
    closeButton = new ToggleButton( composite, SWT.PUSH );
    styleButton( closeButton, "icons8_delete.png", Theme.colorSidebar, 1.1d );
    closeButton.setToolTipText( UiStrings.closeAction );
    composite.setLayout( GridLayouts.newGridLayout( 12, Theme.unitSmall / 2, Theme.unitSmall / 2, Theme.unitMedium ) );
    GridData gridData1 = new GridData();
    gridData1.widthHint = DpiScaler.toPixels( 5.0 );
    spacer1.setLayoutData( gridData1 );
    GridData gridData2 = new GridData();
    gridData2.grabExcessHorizontalSpace = true;
    spacer2.setLayoutData( gridData2 );
    GridData gridData3 = new GridData();
    gridData3.grabExcessHorizontalSpace = true;
    spacer3.setLayoutData( gridData3 );
    int buttonWidth = zoomFitButton.computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
    GridData gridData4 = new GridData();
    // Four button widths, the narrow spacer and four unitMedium gaps, so spacer4 plus the close
    // button is about as wide as the four zoom buttons, spacer1 and the full-screen button on the
    // left, and the two grabbing spacers get equal shares.
    gridData4.widthHint = 4 * buttonWidth + DpiScaler.toPixels( 5.0 ) + 4 * Theme.unitMedium;
    spacer4.setLayoutData( gridData4 );
    return composite;
  }

  /**
   * Gives the button three images from one icon: the normal color, the normal color with
   * hoverFactor applied, and the button's border color.
   */
  private void styleButton(ToggleButton button, String iconName, int normalColor, Double hoverFactor) {
    int toggledColor = Colors.toInt( button.getBorderColor() );
    button.setImages(
      DialogUtils.loadImage( iconName, Theme.fontSizeLarge, normalColor, null ),
      DialogUtils.loadImage( iconName, Theme.fontSizeLarge, normalColor, hoverFactor ),
      DialogUtils.loadImage( iconName, Theme.fontSizeLarge, toggledColor, null )
    );
  }

  /**
   * Keys and the wheel only reach the canvas while it has focus, which showItems sets. A positive
   * wheel count goes to the previous item, a negative one to the next, and zero does nothing.
   */
  private void bindListeners() {
    canvas.addListener( SWT.KeyDown, e -> {
      if( (e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.ARROW_LEFT) ) {
        showPrevious();
      } else if( (e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.ARROW_RIGHT) ) {
        showNext();
      } else if( (e.character == SWT.ESC) ) {
        close();
      } else if( DialogUtils.isF11Key(e) ) {
        setFullScreen( !shell.getFullScreen() );
      } else if( DialogUtils.isEqualsKey( e ) ) {
        applyZoom(ZoomCommand.ZOOM_IN);
      } else if( DialogUtils.isMinusKey( e ) ) {
        applyZoom(ZoomCommand.ZOOM_OUT);
      } else if( DialogUtils.isZeroKey( e ) ) {
        applyZoom(ZoomCommand.ZOOM_FIT);
      } else if( DialogUtils.isOneKey( e ) ) {
        applyZoom(ZoomCommand.ZOOM_ACTUAL);
      }
    } );
    canvas.addListener( SWT.MouseWheel, e -> {
      if( e.count > 0) {
        showPrevious();
      } else if( e.count < 0 ) {
        showNext();
      }
    } );
    canvas.addListener( SWT.MouseDoubleClick, e -> {
      // Passes a one-element list holding the current item's driveId to the controller.
      dispatcher.execute(
        new XmlTag( Arrays.asList( items.get( currentIndex ).driveId ) )
      );
    } );
    zoomFitButton.addListener( SWT.Selection, e -> applyZoom(ZoomCommand.ZOOM_FIT) );
    zoomOutButton.addListener( SWT.Selection, e -> applyZoom(ZoomCommand.ZOOM_OUT) );
    zoomInButton.addListener( SWT.Selection, e -> applyZoom(ZoomCommand.ZOOM_IN) );
    zoomActualButton.addListener( SWT.Selection, e -> applyZoom(ZoomCommand.ZOOM_ACTUAL) );
    fullScreenButton.addListener( SWT.Selection, e -> setFullScreen( true ) );
    previousButton.addListener( SWT.Selection, e -> showPrevious() );
    nextButton.addListener( SWT.Selection, e -> showNext() );
    closeButton.addListener( SWT.Selection, e -> close() );

  }

  /**
   * The zoom may change what further zooms are allowed and the details shown, so buttons and info
   * are refreshed afterwards.
   */
  private void applyZoom( ZoomCommand command ){
    getItemView(currentIndex).zoom(command);
    updateZoomButtons();
    updateInfo();
  }

  private void showPrevious() {
    if( hasPrevious() ) {
      viewItem( currentIndex - 1 );
    }
  }

  private void showNext() {
    if( hasNext() ) {
      viewItem( currentIndex + 1 );
    }
  }

  /**
   * The index must be set before moveToItem, which deactivates oldIndex and activates the new
   * currentIndex.
   */
  private void viewItem( int index ) {
    if( debug ) {
      System.out.println("viewItem(), current = " + index);
    }
    int oldIndex = currentIndex;
    currentIndex = index;
    moveToItem( oldIndex );
  }

  private void moveToItem( int oldIndex ) {
    activateItem( oldIndex );
    updateNavButtons();
  }

  // oldIndex is -1 when no item was shown before
  private void activateItem( int oldIndex ) {
    if( oldIndex != -1 ) {
      getItemView( oldIndex ).deactivate();
    }
    ItemPresenter itemView = getItemView( currentIndex );
    itemView.activate();
    disposeDistant( currentIndex );
    updateZoomButtons();
    updateInfo();
    if( itemView.isLoaded() ) {
      preloadNeighbors();
    }
  }

  /**
   * Views are cached by list index. The onLoaded callback checks the index against currentIndex
   * when it fires, so a view that finishes loading after the user has moved on does not trigger
   * preloading.
   */
  private ItemPresenter getItemView(int index) {
    ItemPresenter itemView = itemViews.get( index );
    if( itemView == null ) {
      itemView = createItemView( items.get( index) );
      itemView.setOnLoaded(() -> {
        if( index == currentIndex ) {
          preloadNeighbors();
        }
      });
      itemView.setOnChange(() -> {updateZoomButtons(); updateInfo();});
      itemViews.put( index, itemView );
    }
    return itemView;
  }

  private ItemPresenter createItemView(Item item) {
    return new ImageItemView(item, dispatcher.getItemInfo(item.driveId).path, canvas);
  }

  /**
   * Disposed views stay in the map in DISPOSE state and preload can load them again. Example with
   * preloadRange 2 and currentIndex 5: views at 3 to 7 are kept, those at 2 and 8 or further are
   * disposed.
   */
  private void disposeDistant(int currentIndex) {
    for( Map.Entry<Integer,ItemPresenter> entry : itemViews.entrySet() ) {
      if( Math.abs( entry.getKey() - currentIndex ) > preloadRange ) {
        ItemPresenter itemView = entry.getValue();
        if( itemView .getState() != LoadState.DISPOSE ) {
          itemView .dispose();
        }
      }
    }
  }
  
  private void updateZoomButtons() {
    ItemPresenter itemView = getItemView( currentIndex );
    zoomFitButton.setEnabled( itemView.canZoom( ZoomCommand.ZOOM_FIT ) );
    zoomOutButton.setEnabled( itemView.canZoom( ZoomCommand.ZOOM_OUT ) );
    zoomInButton.setEnabled( itemView.canZoom( ZoomCommand.ZOOM_IN ) );
    zoomActualButton.setEnabled( itemView.canZoom( ZoomCommand.ZOOM_ACTUAL ) );
  }
  
  /**
   * Only the direct neighbours are loaded, while disposeDistant keeps views up to preloadRange
   * away, so on a range of 2 a view two steps away survives if already loaded but is not loaded
   * ahead.
   */
  private void preloadNeighbors() {
    int index = currentIndex - 1;
    if( index >= 0 ) {
      preload( index );
    }
    index = currentIndex + 1;
    if( index < items.size() ) {
      preload( index );
    }
  }

  private void preload( int index ) {
    ItemPresenter itemView = getItemView( index );
    if(    itemView.getState() == LoadState.NONE
        || itemView.getState() == LoadState.DISPOSE )
    {
      itemView.load();
    }
  }

  private void updateNavButtons() {
    previousButton.setEnabled( hasPrevious() );
    nextButton.setEnabled( hasNext() );
  }

  private boolean hasPrevious() {
    return currentIndex > 0;
  }

  private boolean hasNext() {
    return currentIndex < items.size() - 1;
  }

  private void updateInfo() {
    // infoBar is null until createContent has run, so calls made before the page exists are
    // skipped.
    if( infoBar == null ) {
      return;
    }
    ItemPresenter itemView = getItemView( currentIndex );
    Item item = items.get( currentIndex );
    infoBar.update( getItemName( item ),
                    getTags( item.location ),
                    itemView.getDetails() );
  }

  private String getItemName( Item item ) {
    // Only LINK and FILE items have a name here; any other type throws IllegalArgumentException.
    switch( item.type ) {
      case LINK:
        return item.asLink().title;
      case FILE:
        return item.asFile().name;
      default:
        throw new IllegalArgumentException( "type = " + item.type );
    }
  }

  private List<String> getTags( TagSet location ) {
    return DialogUtils.lastOfEach( dispatcher.getTagLists( location ) );
  }

  /**
   * saveState runs first, while the shell still shows the viewer's full-screen and maximized
   * state. The current item is read for selection before items is cleared, which also makes isOpen
   * return false.
   */
  public void close() {
    saveState();
    viewHost.removePage( content );
    itemViews.values().forEach( view -> {
      if( view.getState() != LoadState.DISPOSE ) {
        view.dispose();
      }
    } );
    if( debug ) {
      reportUndisposed();
    }
    itemViews.clear();
    itemStore.refreshRows();
    itemStore.selectItem( items.get( currentIndex ).driveId );
    items = null;
  }

  public boolean isOpen() {
    return items != null;
  }

  /**
   * Called only when debug is set; prints ImageItemView instances that still hold images or a
   * running task after disposal.
   */
  private void reportUndisposed() {
    itemViews.values().forEach( view -> {
      if( view instanceof ImageItemView ) {
        ImageItemView fileView = (ImageItemView)view;
        int notDisposed = fileView.getUndisposedImageCount();
        if( notDisposed != 0 ) {
          System.out.println( "!!!!!!!! not disposed images: " + notDisposed + " !!!!!!!!!!" );
        }
        if( fileView.hasActiveTask() ) {
          System.out.println( "!!!!!!!!!!! has active task !!!!!!!!!!!!!" );
        }
      }
    } );
  }

  /**
   * currentState holds the shell state from before the viewer opened and is re-applied on close;
   * savedState holds the viewer's state at its last close and is re-applied on the next open.
   */
  private ViewerState currentState = null;
  private ViewerState savedState = null;

  private boolean restoreState() {
    currentState = createState();
    if( savedState != null ) {
      return applyState( savedState );
    }
    return false;
  }

  private void saveState() {
    savedState = createState();
    applyState( currentState );
  }

  private ViewerState createState() {
    return new ViewerState( this, shell.getFullScreen(), shell.getMaximized() );
  }

  /**
   * Maximized is applied only when full screen was not just entered. The return value is true only
   * when this call switched the shell into full screen.
   */
  private boolean applyState( ViewerState state ) {
    boolean zoomed = setFullScreen( state.fullScreen );
    if( !zoomed ) {
      setMaximized( state.maximized );
    }
    return zoomed;
  }

  // returns true if the shell has just entered full screen
  private boolean setFullScreen( boolean newFullScreen ) {
    // Example: going from false to true returns true and shows the hint; true to true, or any
    // change to false, returns false.
    boolean oldFullScreen = shell.getFullScreen();
    shell.setFullScreen( newFullScreen );
    boolean zoomed = (oldFullScreen != newFullScreen) && newFullScreen;
    if( zoomed ) {
      getItemView( currentIndex ).showHint( getFullScreenHint() );
    }
    return zoomed;
  }

  private String getFullScreenHint() {
    // On macOS no hint text is given.
    return (Platform.isMac() ? null : "Press F11 to exit full screen");
  }

  private void setMaximized( boolean newMaximized ) {
    shell.setMaximized( newMaximized );
  }

}
