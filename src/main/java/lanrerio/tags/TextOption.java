package lanrerio.tags;

/**
 * A text configuration option.
 */
public class TextOption extends Option<String>
{}
