/*
 * Loads a properties file from the classpath once and serves lookups from that cached copy until
 * setConfigName names another file and drops the cache. Both methods lock the class, so a load and
 * a switch cannot interleave.
 */
package tools.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.testng.Reporter;

/**
 * 读取classpath上的配置文件（默认env_db.properties）
 */
public class SystemConfig {

	private static String configName = "env_db";
	private static Properties properties = null;

	/**
	 * @param name
	 *            配置文件名，不含.properties
	 */
	public static synchronized void setConfigName(String name) {
		configName = name;
		// Clearing the cache forces the next getConfigInfomation call to read the new file.
		properties = null;
	}

	/**
	 * @return key对应的配置值，不存在时为""
	 */
	public static synchronized String getConfigInfomation(String key) {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = SystemConfig.class.getClassLoader()
					.getResourceAsStream(configName + ".properties")) {
				// A missing file still leaves an empty, non-null Properties object cached, so
				// every key returns "" and no reload is tried until the name changes.
				if (in != null) {
					// Reading through a UTF-8 reader lets values hold Chinese text, which the
					// stream form of load would read as ISO-8859-1.
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				} else {
					Reporter.log(configName + ".properties 不存在。", true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key, "");
	}
}
