package lanrerio.tags.bridge;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The key of the application that goes with the subscription check.
 * No key is kept in the source: it is empty unless the build puts one into the resource service.key.
 */
class ServiceKeys {
	static String key() {
		try (var in = ServiceKeys.class.getResourceAsStream("/service.key")) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return "";
		}
	}
}
