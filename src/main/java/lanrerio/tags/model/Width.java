/*
 * Three width choices; SearchTag defaults its mode to NORMAL.
 */
package lanrerio.tags.model;

public enum Width {
  NARROW,
  NORMAL,
  WIDE,
}
