/*
 * Unchecked exception for a rejected tag name, carrying that name and which operation refused it;
 * no message is passed to the superclass.
 */
package lanrerio.tags.sync;

public class TagException extends RuntimeException {
    public final String tagName;
    public final TagErrorKind kind;

    public TagException(String tagName, TagErrorKind kind) {
        this.tagName = tagName;
        this.kind = kind;
    }
}
