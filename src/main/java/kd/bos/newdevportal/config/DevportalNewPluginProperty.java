/*
 * Settings of the developer portal plug-ins (help, course and detail URLs), read once from
 * devportal-new-plugin.properties on the classpath.
 */
package kd.bos.newdevportal.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DevportalNewPluginProperty {
	private static final String FILE = "/devportal-new-plugin.properties";
	private static final Properties PROPERTIES = load();

	private DevportalNewPluginProperty() {
	}

	/**
	 * The value stored under key, or null when the file lacks it.
	 */
	public static String get(String key) {
		return PROPERTIES.getProperty(key);
	}

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = DevportalNewPluginProperty.class.getResourceAsStream(FILE)) {
			if (in != null) {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
		return properties;
	}
}
