/*
 * Client request carrying login, token and key, serialized by MessageJson with type
 * check-subscription.
 */
package lanrerio.tags.messages;

import com.google.gson.annotations.SerializedName;

public class CheckSubscriptionMessage extends ClientMessage {
    @SerializedName("login")
    public String login;

    @SerializedName("token")
    public String token;

    @SerializedName("key")
    public String key;
}
