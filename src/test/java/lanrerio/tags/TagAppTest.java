package lanrerio.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.model.DetailTag;
import lanrerio.tags.strings.UiStrings;

class TagAppTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, null);
	}

	@Test
	void startsOnAFreshHomeAndExits() throws Throwable {
		AppDriver app = new AppDriver();
		int code = app.run(a -> {
			AppDriver.waitFor(() -> a.shown.stream().anyMatch(r -> r instanceof DetailTag
					&& ((DetailTag) r).message.contains(UiStrings.openOrCreateMessage)));
		});
		assertEquals(0, code);
		Path dir = home.resolve(".tags4info");
		for (String f : new String[] {"settings.json", "version.properties", "item_icons.json", "type_control.json", "item_icons"})
			assertTrue(Files.exists(dir.resolve(f)), f);
	}
}
