package lanrerio.tags.sync;

import com.google.gson.annotations.JsonAdapter;

/**
 * A changed file path, stored with forward slashes.
 */
public class FilePath {
	@JsonAdapter(EscapedStringAdapter.class) public String value;

	public FilePath(String value) {
		this.value = value;
	}
}
