package lanrerio.tags.viewer;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import lanrerio.widgets.Colors;
import lanrerio.widgets.SwtUtils;
import lanrerio.tags.Item;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.ui.Theme;

/**
 * An image file on the viewer canvas: read in the background, painted
 * centered while active (fit to the canvas, or at a zoom that the mouse
 * can pan), with a short-lived hint on top.
 */
class ImageItemView implements ItemPresenter {

  private static final float ZOOM_STEP = 1.25f;
  private static final float MIN_SCALE = 0.05f;
  private static final float MAX_SCALE = 16f;
  private static final int HINT_TIME = 3000;
  private static final int[] EVENTS = { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseMove, SWT.MouseUp };

  private final Item item;
  private final Path file;
  private final Canvas canvas;
  private final Display display;
  private final Listener listener = this::handleEvent;

  private LoadState state = LoadState.NONE;
  private Thread task;
  private Object loadToken;
  private Image image;
  private String error;
  private int undisposedImages;

  private boolean active;
  private boolean fit = true;
  private float scale = 1f;
  private Point offset = new Point( 0, 0 );
  private Point dragStart;
  private String hint;

  private Runnable onLoaded;
  private Runnable onChange;

  // file is null when the item's drive is not connected
  ImageItemView( Item item, Path file, Canvas canvas ) {
    this.item = item;
    this.file = file;
    this.canvas = canvas;
    this.display = canvas.getDisplay();
  }

  @Override
  public void activate() {
    active = true;
    for( int type : EVENTS ) {
      canvas.addListener( type, listener );
    }
    if( state == LoadState.NONE || state == LoadState.DISPOSE ) {
      load();
    }
    canvas.redraw();
  }

  @Override
  public void deactivate() {
    active = false;
    hint = null;
    dragStart = null;
    if( !canvas.isDisposed() ) {
      for( int type : EVENTS ) {
        canvas.removeListener( type, listener );
      }
    }
  }

  @Override
  public void load() {
    state = LoadState.LOADING;
    error = null;
    Object token = new Object();
    loadToken = token;
    if( file == null ) {
      finishLoad( token, null, UiStrings.fileDisconnectedLabel );
      return;
    }
    task = new Thread( () -> {
      ImageData data = null;
      String message = null;
      try {
        data = new ImageData( file.toString() );
      } catch( SWTException e ) {
        message = e.getMessage();
      }
      ImageData result = data;
      String failure = message;
      if( !display.isDisposed() ) {
        display.asyncExec( () -> finishLoad( token, result, failure ) );
      }
    }, "viewer-load" );
    task.setDaemon( true );
    task.start();
  }

  private void finishLoad( Object token, ImageData data, String failure ) {
    if( state != LoadState.LOADING || token != loadToken ) {
      return; // disposed or reloaded meanwhile
    }
    if( data != null ) {
      image = new Image( display, data );
      undisposedImages++;
    }
    error = failure;
    state = LoadState.LOADED;
    if( active && !canvas.isDisposed() ) {
      canvas.redraw();
      fireChange();
    }
    if( onLoaded != null ) {
      onLoaded.run();
    }
  }

  @Override
  public void dispose() {
    if( active ) {
      deactivate();
    }
    state = LoadState.DISPOSE;
    loadToken = null;
    error = null;
    if( image != null ) {
      image.dispose();
      image = null;
      undisposedImages--;
    }
  }

  @Override
  public boolean isLoaded() {
    return state == LoadState.LOADED;
  }

  @Override
  public LoadState getState() {
    return state;
  }

  @Override
  public void setOnLoaded( Runnable onLoaded ) {
    this.onLoaded = onLoaded;
  }

  @Override
  public void setOnChange( Runnable onChange ) {
    this.onChange = onChange;
  }

  private void fireChange() {
    if( onChange != null ) {
      onChange.run();
    }
  }

  @Override
  public void zoom( ZoomCommand command ) {
    if( !canZoom( command ) ) {
      return;
    }
    float current = currentScale();
    switch( command ) {
      case ZOOM_IN:
        setScale( current, current * ZOOM_STEP );
        break;
      case ZOOM_OUT:
        setScale( current, current / ZOOM_STEP );
        break;
      case ZOOM_FIT:
        fit = true;
        offset = new Point( 0, 0 );
        break;
      case ZOOM_ACTUAL:
        setScale( current, 1f );
        break;
    }
    canvas.redraw();
  }

  // keeps the point in the middle of the canvas where it is
  private void setScale( float current, float newScale ) {
    fit = false;
    scale = Math.max( MIN_SCALE, Math.min( MAX_SCALE, newScale ) );
    float k = current > 0 ? scale / current : 1f;
    offset = new Point( Math.round( offset.x * k ), Math.round( offset.y * k ) );
  }

  @Override
  public boolean canZoom( ZoomCommand command ) {
    if( image == null ) {
      return false;
    }
    float current = currentScale();
    switch( command ) {
      case ZOOM_IN:
        return current < MAX_SCALE;
      case ZOOM_OUT:
        return current > MIN_SCALE;
      case ZOOM_FIT:
        return !fit;
      case ZOOM_ACTUAL:
        return current != 1f;
      default:
        return false;
    }
  }

  private float currentScale() {
    if( !fit ) {
      return scale;
    }
    Rectangle size = image.getBounds();
    Rectangle area = canvas.getClientArea();
    Point fitted = SwtUtils.fitSize( new Point( size.width, size.height ),
                                     new Point( area.width, area.height ),
                                     1f );
    return (float)fitted.x / size.width;
  }

  @Override
  public String getDetails() {
    if( image == null ) {
      return error;
    }
    Rectangle size = image.getBounds();
    return size.width + " x " + size.height + ", " + Math.round( currentScale() * 100 ) + "%";
  }

  @Override
  public void showHint( String text ) {
    if( text == null ) {
      return;
    }
    hint = text;
    canvas.redraw();
    display.timerExec( HINT_TIME, () -> {
      if( hint == text && active && !canvas.isDisposed() ) {
        hint = null;
        canvas.redraw();
      }
    } );
  }

  int getUndisposedImageCount() {
    return undisposedImages;
  }

  boolean hasActiveTask() {
    return task != null && task.isAlive();
  }

  private void handleEvent( Event e ) {
    switch( e.type ) {
      case SWT.Paint:
        paint( e.gc );
        break;
      case SWT.Resize:
        canvas.redraw();
        fireChange();
        break;
      case SWT.MouseDown:
        if( e.button == 1 ) {
          dragStart = new Point( e.x - offset.x, e.y - offset.y );
        }
        break;
      case SWT.MouseMove:
        if( dragStart != null && image != null ) {
          offset = new Point( e.x - dragStart.x, e.y - dragStart.y );
          canvas.redraw();
        }
        break;
      case SWT.MouseUp:
        dragStart = null;
        break;
    }
  }

  private void paint( GC gc ) {
    Rectangle area = canvas.getClientArea();
    gc.setBackground( canvas.getBackground() );
    gc.fillRectangle( area );
    if( image != null ) {
      Rectangle from = image.getBounds();
      Rectangle to = imageBounds( area );
      gc.setInterpolation( SWT.HIGH );
      gc.drawImage( image, 0, 0, from.width, from.height, to.x, to.y, to.width, to.height );
    } else {
      String text = (state == LoadState.LOADING) ? UiStrings.loadingMessage : error;
      if( text != null ) {
        gc.setForeground( Theme.colorSecondary );
        Point extent = gc.textExtent( text );
        gc.drawText( text, (area.width - extent.x) / 2, (area.height - extent.y) / 2, true );
      }
    }
    if( hint != null ) {
      paintHint( gc, area );
    }
  }

  // centered, moved by the pan offset as far as the image still covers the canvas
  private Rectangle imageBounds( Rectangle area ) {
    Rectangle size = image.getBounds();
    float s = currentScale();
    int width = Math.round( size.width * s );
    int height = Math.round( size.height * s );
    offset = new Point( clamp( offset.x, (width - area.width) / 2 ),
                        clamp( offset.y, (height - area.height) / 2 ) );
    return new Rectangle( (area.width - width) / 2 + offset.x,
                          (area.height - height) / 2 + offset.y,
                          width,
                          height );
  }

  private static int clamp( int value, int limit ) {
    limit = Math.max( 0, limit );
    return Math.max( -limit, Math.min( limit, value ) );
  }

  private void paintHint( GC gc, Rectangle area ) {
    Point extent = gc.textExtent( hint );
    int pad = Theme.paddingMedium;
    int width = extent.x + pad * 2;
    int height = extent.y + pad * 2;
    int x = (area.width - width) / 2;
    int y = pad * 2;
    gc.setAlpha( 190 );
    gc.setBackground( Colors.gray( 0 ) );
    gc.fillRoundRectangle( x, y, width, height, pad * 2, pad * 2 );
    gc.setAlpha( 255 );
    gc.setForeground( Colors.gray( 255 ) );
    gc.drawText( hint, x + pad, y + pad, true );
  }

}
