/*
 * Converts updates to and from JSON elements for the Gson adapters of FileBlockStorage.
 */
package lanrerio.chain;

import com.google.gson.JsonElement;

public interface UpdateConverter {
	JsonElement serialize(Update update);
	Update deserialize(JsonElement el);
}
