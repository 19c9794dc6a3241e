/*
 * Gson adapter that passes each string through PathUtils: toForwardSlashes when writing and
 * toBackslashes when reading.
 */
package lanrerio.tags.sync;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import lanrerio.paths.PathUtils;

class EscapedStringAdapter extends TypeAdapter<String> {
	@Override
	public void write(JsonWriter out, String value) throws IOException {
		// A null value is written as a JSON null.
		out.value(value != null ? PathUtils.toForwardSlashes(value) : null);
	}

	@Override
	public String read(JsonReader in) throws IOException {
		String escaped = in.nextString();
		return escaped != null ? PathUtils.toBackslashes(escaped) : null;
	}

}
