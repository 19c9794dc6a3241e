/*
 * Converts client messages to JSON and server replies back from JSON through one lazily built Gson
 * instance. Both conversions go through the base types, so the runtime type adapter factories
 * write or read a "type" field naming the subtype; for example, a HeartbeatMessage is written with
 * type heartbeat. Both sides use the tag heartbeat, and the two uses stay apart because each
 * factory is bound to its own base class.
 */
package lanrerio.tags.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import lanrerio.util.RuntimeTypeAdapterFactory;

public class MessageJson {
    private static Gson gsonInstance = null;

    public static String toJson(ClientMessage message) {
        // Passing ClientMessage.class as the declared type lets the client factory handle the call
        // and add the type field.
        return gson().toJson(message, ClientMessage.class);
    }

    public static ServerMessage fromJson(String json) {
        // Reading as ServerMessage makes the server factory choose the subclass from the type
        // field.
        return gson().fromJson(json, ServerMessage.class);
    }

    public static Gson gson() {
        // Built on the first call and kept in gsonInstance for all later calls.
        if (gsonInstance == null) {
            RuntimeTypeAdapterFactory<ClientMessage> clientFactory = RuntimeTypeAdapterFactory
                    .of(ClientMessage.class, "type")
                    .registerSubtype(CheckSubscriptionMessage.class, "check-subscription")
                    .registerSubtype(SendLogMessage.class, "send-log")
                    .registerSubtype(HeartbeatMessage.class, "heartbeat");
            RuntimeTypeAdapterFactory<ServerMessage> serverFactory = RuntimeTypeAdapterFactory
                    .of(ServerMessage.class, "type")
                    .registerSubtype(SubscriptionStatusReply.class, "subscription-status")
                    .registerSubtype(OkReply.class, "ok")
                    .registerSubtype(HeartbeatReply.class, "heartbeat");

            gsonInstance = new GsonBuilder()
                    .registerTypeAdapterFactory(clientFactory)
                    .registerTypeAdapterFactory(serverFactory)
                    .create();
        }

        return gsonInstance;
    }
}
