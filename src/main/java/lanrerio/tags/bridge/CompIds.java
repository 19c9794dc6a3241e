package lanrerio.tags.bridge;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * The id of this computer that the app server counts per subscription.
 * It is derived each time from what the machine offers, so it stays the same on one computer.
 */
class CompIds {
	private static String id = null;

	static synchronized String id() {
		if (id == null) {
			id = UUID.nameUUIDFromBytes(machineText().getBytes(StandardCharsets.UTF_8)).toString();
		}
		return id;
	}

	private static String machineText() {
		for (var file : new String[]{"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
			try {
				var text = Files.readString(Path.of(file)).trim();
				if (!text.isEmpty()) return text;
			} catch (Exception e) {
				// try the next source
			}
		}
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = System.getenv().getOrDefault("COMPUTERNAME", "");
		}
		return host + "/" + System.getProperty("os.name") + "/" + System.getProperty("os.arch");
	}
}
