// Stand-in of the host platform: designer settings.
package kd.bos.devportal.common.util;

import java.util.List;

public class DesignerUtils {
	/** The ISVs whose operations may be extended generically (system property "designer.isvlist", comma list, default "kingdee"). */
	public static final List<String> ISV_LIST = List.of(System.getProperty("designer.isvlist", "kingdee").split("\\s*,\\s*"));
}
