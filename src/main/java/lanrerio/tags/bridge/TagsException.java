package lanrerio.tags.bridge;

public class TagsException extends RuntimeException {
    public TagsException(String message) {
        super(message);
    }
}
