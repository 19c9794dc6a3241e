package lanrerio.tags.listing;

/**
 * Label and check box state of a single tag cell.
 * <p>
 * A {@code label} of null marks the slot that holds the extra items.
 */
public class TagSpec {
	/** Visual label, or null for the slot of the extra items. */
	public String label;
	/** Whether the check box is selected. */
	public boolean selected;
	/** Whether the check box is enabled. */
	public boolean enabled;

	/**
	 * Leaves label null and both flags false, so the spec marks the slot of the extra items until
	 * filled in.
	 */
	public TagSpec() {
	}

	/**
	 * Creates a TagSpec.
	 *
	 * @param label    the visual label, or null for the slot of the extra items
	 * @param selected whether the check box is selected
	 * @param enabled  whether the check box is enabled
	 */
	public TagSpec(String label, boolean selected, boolean enabled) {
		this.label = label;
		this.selected = selected;
		this.enabled = enabled;
	}
}
