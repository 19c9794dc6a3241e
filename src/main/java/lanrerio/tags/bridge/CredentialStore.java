package lanrerio.tags.bridge;

import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.logging.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import lanrerio.paths.AppPaths;
import lanrerio.paths.FileOps;
import lanrerio.tags.AppConstants;

/**
 * Keeps the login and token of the subscription in the home folder.
 */
class CredentialStore {
	private static Logger log = Logger.getLogger("lanrerio.tags");

	static void save(Credentials credentials) {
		FileOps.writeString(file(), new Gson().toJson(credentials));
	}

	// null when nothing is saved or the file can't be read
	static Credentials load() {
		var file = file();
		if (!FileOps.exists(file)) return null;
		try {
			var credentials = new Gson().fromJson(FileOps.readString(file), Credentials.class);
			if (credentials == null || credentials.login == null || credentials.token == null) return null;
			return credentials;
		} catch (UncheckedIOException | JsonParseException e) {
			log.warning("Can't read " + file + ": " + e);
			return null;
		}
	}

	private static Path file() {
		return AppPaths.getRootDir().resolve(AppConstants.subscriptionFileName());
	}
}
