package lanrerio.tags.ui.view.scroll.style;

/** Settings of the tags cell. */
public class TagSettings {
    public boolean tagLastOnly;

    /** Show the last tag of each tag path only. */
    public void setTagLastOnly(boolean tagLastOnly) {
        this.tagLastOnly = tagLastOnly;
    }
}
