// Stand-in of the host platform: opens the page bound to an app menu from the home page.
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;

public class OpenPageUtils {
	/**
	 * map: "formnumber" (form to open), "parameter" (JSON text or map of custom params), "menuname" (caption),
	 * "openType" ("Modal", else a tab of "_submaintab_"). A page already open for the menu is activated instead.
	 */
	@SuppressWarnings("unchecked")
	public static void openApp(String appId, String menuId, Map<String, Object> map, IFormView view) {
		String pageId = menuId + view.getFormShowParameter().getRootPageId();
		IFormView open = SessionManager.getCurrent().getViewNoPlugin(pageId);
		if (open != null) {
			open.activate();
			view.sendFormAction(open);
			return;
		}
		FormShowParameter p = new FormShowParameter();
		p.setFormId((String) map.get("formnumber"));
		p.setPageId(pageId);
		p.setAppId(appId);
		Object caption = map.get("menuname");
		p.setCaption(caption == null ? null : caption.toString());
		Object params = map.get("parameter");
		if (params instanceof Map) {
			p.setCustomParams(new HashMap<>((Map<String, Object>) params));
		} else if (params != null && !params.toString().isBlank()) {
			p.setCustomParams(new HashMap<>(JSONObject.parseObject(params.toString())));
		}
		p.setCustomParam("appid", appId);
		if ("Modal".equals(map.get("openType"))) {
			p.getOpenStyle().setShowType(ShowType.Modal);
		} else {
			p.getOpenStyle().setShowType(ShowType.NewTabPage);
			p.getOpenStyle().setTargetKey("_submaintab_");
		}
		view.showForm(p);
	}
}
