package lanrerio.tags;

/**
 * The item's content kind.
 */
public enum ContentKind
{
	/**
	 * The item contains a file.
	 */
	File,

	/**
	 * The item contains a fragment of text.
	 */
	Text
}
