// Stand-in of the host platform: the version control repository seen from a form that creates pages: numbers
// checked in, with the form id and app of each.
package kd.bos.designer.dcs.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DCSFormCreatePluginProxy {
	private static final Map<String, String[]> CHECKED_IN = new ConcurrentHashMap<>();
	private final AbstractFormPlugin plugin;

	private DCSFormCreatePluginProxy(AbstractFormPlugin plugin) {
		this.plugin = plugin;
	}

	public static DCSFormCreatePluginProxy proxy(AbstractFormPlugin plugin) {
		return new DCSFormCreatePluginProxy(plugin);
	}

	/** The checked-in numbers with {form id, app id}. */
	public static Map<String, String[]> getCheckedIn() {
		return CHECKED_IN;
	}

	/** A number already in the repository cannot be checked in again; the form is told why. */
	public boolean canCheckInDcsAndShowTips(String number, String appId) {
		String[] form = number == null ? null : CHECKED_IN.get(number);
		if (form == null) {
			return true;
		}
		plugin.getView().showTipNotification(ResManager.loadKDString("编码“%s”已签入版本库，请更换编码。", "DCSFormCreatePluginProxy_0",
				"bos-designer-plugin", number));
		return false;
	}

	public void checkInNewForm(String formId, String number, String appId) {
		CHECKED_IN.put(number, new String[] { formId, appId });
		plugin.getView().showSuccessNotification(ResManager.loadKDString("“%s”已签入版本库。", "DCSFormCreatePluginProxy_1",
				"bos-designer-plugin", number));
	}
}
