// Stand-in of the host platform: offers the multi-language detection guide on each call until the user has closed it
// once, and opens the detection page when the guide returns "detect"; switched by the system property "devlang.guide".
package kd.bos.devportal.business.devlang;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DevLangGuideChecker {
	public static final String GUIDE_FORM = "bos_devp_langguide";
	public static final String DETECT_FORM = "bos_devp_langdetect";
	public static final String CALLBACK = "devLangGuide";
	private static final Set<Long> DONE = ConcurrentHashMap.newKeySet();

	public static void checkAndShowGuide(AbstractFormPlugin plugin) {
		if (!Boolean.parseBoolean(System.getProperty("devlang.guide", "true")) || DONE.contains(RequestContext.get().getCurrUserId())) {
			return;
		}
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(GUIDE_FORM);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCloseCallBack(new CloseCallBack(plugin, CALLBACK));
		plugin.getView().showForm(parameter);
	}

	public static void handleDetectCallback(AbstractFormPlugin plugin, ClosedCallBackEvent e) {
		if (!CALLBACK.equals(e.getActionId())) {
			return;
		}
		DONE.add(RequestContext.get().getCurrUserId());
		if ("detect".equals(e.getReturnData())) {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId(DETECT_FORM);
			parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
			plugin.getView().showForm(parameter);
		}
	}
}
