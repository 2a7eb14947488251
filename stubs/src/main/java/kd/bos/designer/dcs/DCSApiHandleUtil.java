// Stand-in of the host platform: version control (DCS) settings, from system properties.
package kd.bos.designer.dcs;

import java.util.List;

public class DCSApiHandleUtil {
	/** Whether the form takes part in version control: listed in "dcs.forms" (comma list), every form when unset. */
	public static boolean isDcsSupportedForm(String formId) {
		String forms = System.getProperty("dcs.forms");
		return forms == null || List.of(forms.split("\\s*,\\s*")).contains(formId);
	}

	/** Whether version control is on (system property "dcs.enable", default false). */
	public static boolean checkDcsEnable() {
		return Boolean.parseBoolean(System.getProperty("dcs.enable", "false"));
	}
}
