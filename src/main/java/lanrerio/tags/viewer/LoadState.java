package lanrerio.tags.viewer;

/**
 * Load state of an item view: never loaded, loading, loaded (or failed),
 * disposed (may be loaded again).
 */
enum LoadState {
  NONE,
  LOADING,
  LOADED,
  DISPOSE
}
