package lanrerio.tags.viewer;

/**
 * Full screen and maximized state of the shell, captured so it can be
 * re-applied when the viewer is opened or closed.
 */
class ViewerState {

  final boolean fullScreen;
  final boolean maximized;

  final ImageViewer viewer;


  /**
   * Values are captured once here and do not follow later shell changes.
   */
  ViewerState( ImageViewer viewer, boolean fullScreen, boolean maximized ) {
    this.viewer = viewer;
    this.fullScreen = fullScreen;
    this.maximized = maximized;
  }

}
