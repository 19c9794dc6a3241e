package lanrerio.tags;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// File and database names: reserved characters and the 255 character limit
class FileNamesTest
{
	@Test
	void sanitizesAndTruncatesNames()
	{
		assertEquals("a_b_c_d_.txt", FileNames.sanitizeDefault("a<b:c|d?.txt"));
		assertEquals("a:b_c", FileNames.sanitizeLinux("a:b/c"));
		assertEquals("a_b", FileNames.sanitizeMac("a:b"));

		String longName = FileNames.sanitizeDefault("x".repeat(300) + ".jpeg");
		assertEquals(255, longName.length());
		assertTrue(longName.endsWith("x_.jpeg"));
		String noExtension = FileNames.sanitizeDefault("y".repeat(300));
		assertEquals(255, noExtension.length());
		assertTrue(noExtension.endsWith("y_"));
	}
}
