/*
 * Server reply with no fields, decoded when the type field is ok.
 */
package lanrerio.tags.messages;

public class OkReply extends ServerMessage {
}
