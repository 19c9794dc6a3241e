/*
 * Server reply to a heartbeat, carrying the latest-version string.
 */
package lanrerio.tags.messages;

import com.google.gson.annotations.SerializedName;

public class HeartbeatReply extends ServerMessage {
    @SerializedName("latest-version")
    public String latestVersion;
}
