package lanrerio.tags.viewer;

/**
 * Zoom actions of the viewer toolbar and keys.
 */
enum ZoomCommand {
  ZOOM_IN,
  ZOOM_OUT,
  ZOOM_FIT,
  ZOOM_ACTUAL
}
