package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.model.DetailTag;
import lanrerio.tags.strings.UiStrings;
import lanrerio.tags.strings.UiStringsRus;

class RussianUiTest {
	@TempDir
	static Path home;

	@BeforeAll
	static void setHome() throws Exception {
		AppDriver.home(home, "\"ui-language\": \"rus\", " + AppDriver.COMMON);
	}

	@Test
	void everyTextIsRussianWithTheRussianLanguageSetting() throws Throwable {
		Map<String, Object> english = new HashMap<>();
		for (Field f : UiStrings.class.getDeclaredFields())
			english.put(f.getName(), f.get(null));
		AppDriver app = new AppDriver();
		int code = app.run(a -> AppDriver.waitFor(() -> !a.shown.isEmpty()));
		assertEquals(0, code);
		assertEquals(String.format(UiStringsRus.currentDbNotSetMessage, UiStringsRus.openOrCreateMessage), ((DetailTag) app.shown.get(0)).message);
		// names, symbols and codes are the same in both languages
		List<String> same = List.of("appName", "okButton", "urlLabel", "itemUrlLabel", "webLinkEditUrlLabel", "linkUrlLabel", "linkEditUrlLabel");
		for (Field f : UiStringsRus.class.getDeclaredFields()) {
			assertEquals(f.get(null), UiStrings.class.getDeclaredField(f.getName()).get(null), f.getName());
			if (f.get(null) instanceof String && !same.contains(f.getName()))
				assertNotEquals(english.get(f.getName()), f.get(null), f.getName());
		}
	}
}
