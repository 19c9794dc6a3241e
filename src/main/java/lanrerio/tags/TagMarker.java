package lanrerio.tags;

/**
 * Marker interface.
 */
public interface TagMarker
{
}
