/*
 * Base of every outgoing request; its app-version and comp-id fields are inherited by each
 * subtype.
 */
package lanrerio.tags.messages;

import com.google.gson.annotations.SerializedName;

public class ClientMessage {
    @SerializedName("app-version")
    public String appVersion;

    @SerializedName("comp-id")
    public String compId;
}
