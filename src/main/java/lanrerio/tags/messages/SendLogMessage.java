/*
 * Client request carrying a log and a message text, tagged send-log when serialized.
 */
package lanrerio.tags.messages;

import com.google.gson.annotations.SerializedName;

public class SendLogMessage extends ClientMessage {
    @SerializedName("log")
    public String log;

    @SerializedName("message")
    public String message;
}
