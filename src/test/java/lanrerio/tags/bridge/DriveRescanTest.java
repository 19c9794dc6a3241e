package lanrerio.tags.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanrerio.tags.AppDriver;
import lanrerio.tags.AppPaths;
import lanrerio.tags.Item;
import lanrerio.tags.NewFilesPolicy;
import lanrerio.tags.model.CallbackTag;
import lanrerio.tags.sort.TagManager;
import lanrerio.tags.strings.UiStrings;

// A drive that holds files of the open database is connected while the program runs: it is rescanned
// (UiScheduler -> LicenseCoordinator.onVolumesChanged) and its files become available. A drive on Linux is a
// folder under /media/<user>: the test takes a user name of its own and leaves /media as it found it.
// Its own JVM: the volume watcher is one per program.
class DriveRescanTest {
	@TempDir
	static Path home;
	static Path media;

	@BeforeAll
	static void setUp() throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("user.name", "tags4info-test-" + ProcessHandle.current().pid());
		media = Path.of("/media", System.getProperty("user.name"));
		Assumptions.assumeTrue(Files.isWritable(Path.of("/media")), "/media is not writable");
		Files.createDirectories(media);
	}

	@AfterAll
	static void tearDown() throws Exception {
		for (Path dir : new Path[] {media, Path.of(media + "-off")})
			if (dir != null && Files.exists(dir))
				try (Stream<Path> files = Files.walk(dir)) {
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
	}

	@Test
	void filesOnADriveThatAppearsBecomeAvailable() throws Throwable {
		Path drive = Files.createDirectories(media.resolve("USB"));
		Path file = Files.writeString(drive.resolve("photo.txt"), "photo");
		Path cloud = Files.createDirectories(home.resolve("cloud"));
		TagManager m = AppDriver.openDb(cloud, "db");
		int id = m.importFiles(List.of(file), "", "", Item.EMPTY, NewFilesPolicy.LINK, false, AppDriver.FAIL).get(0);
		assertTrue(Files.exists(AppPaths.resolveDriveFile(drive, "db")));
		Path away = Files.createDirectories(Path.of(media + "-off"));
		Files.move(drive, away.resolve("USB")); // the drive is disconnected
		DatabasesTest.select(cloud);

		List<String> progress = Collections.synchronizedList(new ArrayList<>());
		AppDriver app = new AppDriver();
		app.answer(CallbackTag.className, r -> progress.add(((CallbackTag) r).name));
		assertEquals(0, app.run(a -> {
			DatabasesTest.waitOpen(a, "db");
			LicenseCoordinator c = a.controller.getLicenseCoordinator();
			assertNull(a.ui(() -> c.tagSession.getItemInfo(id).path));
			try {
				Files.move(away.resolve("USB"), drive); // connected again
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			AppDriver.waitFor(() -> a.ui(() -> file.equals(c.tagSession.getItemInfo(id).path)));
			assertEquals(List.of(UiStrings.openDatabaseTitle, UiStrings.rescanDrivesTitle), progress);
		}));
	}
}
