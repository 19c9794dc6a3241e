/*
 * Display modes for ModeTag, with one constant, SHOW_TAGS_MODE.
 */
package lanrerio.tags.model;

public enum ShowMode {
  SHOW_TAGS_MODE
}
