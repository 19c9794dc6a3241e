/*
 * Empty class that serves as the type of UiComponent's payload field.
 */
package lanrerio.widgets;

public class Attachment {
}
