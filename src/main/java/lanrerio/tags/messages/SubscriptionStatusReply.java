package lanrerio.tags.messages;

public class SubscriptionStatusReply extends ServerMessage {
}
