/*
 * The two view kinds, used to find a ViewOption by mode.
 */
package lanrerio.tags;

public enum ViewMode
{
	TABLE,
	PREVIEW;
}
