package lanrerio.tags.listing;

/**
 * Represents a tag data holder.
 */
public class TagData {
	/**
	 * TagCanvas sends this id as Event.data when the tag is clicked.
	 */
	public int id;
	public String label;

	public TagData(int id, String name) {
		this.id = id;
		this.label = name;
	}
}
