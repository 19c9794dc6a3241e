/*
 * Picks the dialog icon: WARNING, ERROR, or NO for none.
 */
package lanrerio.tags.dialogs.widgets;

public enum MessageType {

    WARNING,
    ERROR,
    NO,

}
