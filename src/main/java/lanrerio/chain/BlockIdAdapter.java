/*
 * Lets Gson store block ids as strings in BlockId's text form, so -1 is written as an empty string
 * and an empty string reads back as -1.
 */
package lanrerio.chain;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class BlockIdAdapter extends TypeAdapter<Long> {
	public void writeId(JsonWriter out, Long value) throws IOException {
		out.value(BlockId.format(value));
	}

	public Long readId(JsonReader in) throws IOException {
		return BlockId.parse(in.nextString());
	}

	@Override
	public Long read(JsonReader in) throws IOException {
		return readId(in);
	}

	@Override
	public void write(JsonWriter out, Long value) throws IOException {
		writeId(out, value);
	}
}
