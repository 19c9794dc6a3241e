/*
 * The same three width choices as Width; TagGroup defaults to NORMAL.
 */
package lanrerio.tags.model;

public enum WidthMode { NARROW, NORMAL, WIDE }
