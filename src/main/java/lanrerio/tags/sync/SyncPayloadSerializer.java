/*
 * Converts SyncPayload updates to and from Gson JSON trees, stamping the current format version on
 * write and refusing newer versions on read.
 */
package lanrerio.tags.sync;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import lanrerio.chain.CorruptFileException;
import lanrerio.chain.FileBlockStorage;
import lanrerio.chain.Update;
import lanrerio.chain.UpdateConverter;
import lanrerio.chain.UnsupportedVersionException;

public class SyncPayloadSerializer implements UpdateConverter {
	private Gson gson = new GsonBuilder().create();
	
	public int version() {
		return 1;
	}

	@Override
	public JsonElement serialize(Update update) {
		SyncPayload payload = (SyncPayload)update;
		// Copies the payload with version() in place of its own number, so the written JSON always
		// claims version 1.
		SyncPayload versioned = new SyncPayload(version(), payload.tagUpdates, payload.itemUpdates, payload.blockInfo);
		return gson.toJsonTree(versioned);
	}

	@Override
	public Update deserialize(JsonElement elem) {
		try{
			// A version above 1, such as 2, is rejected, while 0 or 1 goes on to parsing.
			if(FileBlockStorage.versionOf(elem) > version()) {
				throw new UnsupportedVersionException(null);
			}
			return gson.fromJson(elem, SyncPayload.class);
		}catch (JsonSyntaxException e) {
			throw new CorruptFileException(e, null);
		}
	}

}
