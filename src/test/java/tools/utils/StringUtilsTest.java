/*
 * Tests StringUtils file reading: a file path is read as UTF-8 with line breaks kept, a missing
 * file gives null, and classpath resources have their lines joined with no separator.
 */
package tools.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.testng.annotations.Test;

public class StringUtilsTest {

	@Test
	public void readFileAsStringDecodesUtf8() throws Exception {
		File file = File.createTempFile("text", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "中文\nline".getBytes(StandardCharsets.UTF_8));
		assertEquals(StringUtils.readFileAsString(file.getPath()), "中文\nline");
		// A missing path returns null instead of throwing.
		assertNull(StringUtils.readFileAsString(file.getPath() + ".missing"));
	}

	@Test
	public void readFileFromResourceJoinsLines() {
		assertEquals(StringUtils.readFileFromResourceAsString("lines.txt"), "first linesecond line");
		// A resource path containing a space must still resolve.
		assertEquals(StringUtils.readFileFromResourceAsString("with space/line.txt"), "one line");
	}
}
