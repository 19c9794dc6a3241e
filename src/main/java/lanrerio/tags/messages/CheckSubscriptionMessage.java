package lanrerio.tags.messages;

public class CheckSubscriptionMessage extends ClientMessage {
}
