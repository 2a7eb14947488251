// Stand-in of the host platform: reads the platform's public parameters.
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;

public class ParameterReader {
	/** The public parameters, each from the system property of the same name or its default. */
	public static Map<String, Object> loadPublicParameterFromCache() {
		Map<String, Object> params = new HashMap<>();
		params.put("designer_isv_check", Boolean.parseBoolean(System.getProperty("designer_isv_check", "true")));
		return params;
	}
}
