/*
 * Empty base of every server reply; MessageJson decodes JSON into its subtypes by type.
 */
package lanrerio.tags.messages;

public class ServerMessage {
}
