/*
 * Lets Gson store head ids as zero-padded 13-digit strings. Reading goes through
 * BlockId.parseHash, which turns text that is not a number into IllegalArgumentException.
 */
package lanrerio.chain;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class HashIdAdapter extends TypeAdapter<Long> {
	public void writeHash(JsonWriter out, Long value) throws IOException {
		out.value(BlockId.formatHash(value));
	}

	public Long readHash(JsonReader in) throws IOException {
		return BlockId.parseHash(in.nextString());
	}

	@Override
	public Long read(JsonReader in) throws IOException {
		return readHash(in);
	}

	@Override
	public void write(JsonWriter out, Long value) throws IOException {
		writeHash(out, value);
	}
}
