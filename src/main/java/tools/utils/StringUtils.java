/*
 * Reads text files into strings. readFileAsString loads a file path whole as UTF-8 and returns
 * null on failure. readFileFromResourceAsString locates a classpath resource, reads it line by
 * line and returns the joined lines, which are empty or partial after a caught error. The methods
 * are independent and share only the logger.
 */
package tools.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(StringUtils.class);
	public static String readFileAsString(String fileName) {
		LOGGER.info("readFileAsString method has been called.");
		String text = null;
		String encoding = "utf-8";
		File file = new File(fileName);
		// A missing file reports length 0, so an empty buffer is allocated, and opening the stream
		// then fails and null is returned.
		Long filelength = file.length();
		LOGGER.info("filelength={}",filelength);
		byte[] filecontent = new byte[filelength.intValue()];
		try (FileInputStream in = new FileInputStream(file)) {
			// readFully must fill exactly filelength bytes; if the file shrank after its length
			// was read, it throws EOFException, an IOException, and null is returned.
			new DataInputStream(in).readFully(filecontent);
			text = new String(filecontent, encoding);
		} catch (FileNotFoundException e) {
			LOGGER.info(e.getMessage());
			return null;
		} catch (IOException e) {
			LOGGER.info(e.getMessage());
			return null;
		}
		return text;
	}
	
	public static String readFileFromResourceAsString(String fileName) {
		LOGGER.info("readFileFromResourceAsString method has been called.");
		StringBuilder stringBuilder = new StringBuilder();
		FileInputStream fileInputStream = null;
		BufferedReader reader = null;
		try {
			ClassLoader classLoader = StringUtils.class.getClassLoader();
			// The resource must exist as a plain file on disk. A missing resource throws
			// NullPointerException, which is not caught. toURI decodes escapes such as %20.
			File configFile = new File(classLoader.getResource(fileName).toURI());
			fileInputStream = new FileInputStream(configFile);
			// With no charset given, InputStreamReader decodes with the platform default, unlike
			// the explicit UTF-8 used above.
			reader = new BufferedReader(new InputStreamReader(fileInputStream));
			String line;
			// readLine strips line terminators and none are added back, so "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException | URISyntaxException | IllegalArgumentException e) {
			LOGGER.error(e.getMessage(),e);
		} finally {
			try {
				if(reader!=null) {
					// Closing the reader also closes the wrapped stream; the separate close covers
					// the case where the stream opened but the reader was never created.
					reader.close();
					LOGGER.debug("reader关闭。");
				}
				if(fileInputStream != null) {
					fileInputStream.close();
					LOGGER.debug("fileInputStream关闭。");
				}
			} catch (IOException e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		// After a caught exception, the lines read so far are returned, never null.
		return stringBuilder.toString();
	}
	
}
