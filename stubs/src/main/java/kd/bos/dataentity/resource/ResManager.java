// Stand-in of the host platform: resource texts; given texts are formatted, key-only ones read /strings.properties.
package kd.bos.dataentity.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public class ResManager {
	private static Properties strings;

	/** The given text, formatted with String.format when arguments are given. */
	public static String loadKDString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 ? text : String.format(text, args);
	}

	public static LocaleString getLocaleString(String text, String key, String project) {
		return new LocaleString(text);
	}

	/** The text of key in /strings.properties ("key.lang" first, then "key"); the key itself when absent. */
	public static String getKDString(String key, String project) {
		Properties p = strings();
		String v = p.getProperty(key + "." + Lang.get().name());
		return v != null ? v : p.getProperty(key, key);
	}

	private static synchronized Properties strings() {
		if (strings == null) {
			strings = new Properties();
			try (InputStream in = ResManager.class.getResourceAsStream("/strings.properties")) {
				if (in != null) {
					strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return strings;
	}
}
