package lanrerio.tags.messages;

import com.google.gson.annotations.SerializedName;

public class SubscriptionStatusReply extends ServerMessage {
    // ok, wrong-login, wrong-token, sn-error, renew-error or another error
    @SerializedName("status")
    public String status;

    // end of the subscription, milliseconds since 1970
    @SerializedName("valid-till")
    public long validTill;

    /**
     * A primitive, like validTill, so a reply without this key leaves it false and a missing
     * "valid-till" leaves 0.
     */
    @SerializedName("auto-renew")
    public boolean autoRenew;
}
