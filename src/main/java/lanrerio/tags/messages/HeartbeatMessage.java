/*
 * Client request with no fields of its own, tagged heartbeat when serialized.
 */
package lanrerio.tags.messages;

public class HeartbeatMessage extends ClientMessage {
}
