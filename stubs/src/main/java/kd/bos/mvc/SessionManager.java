// Stand-in of the host platform: the open views of the (single) session, by page id.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
	private static final SessionManager CURRENT = new SessionManager();
	private final Map<String, IFormView> views = new LinkedHashMap<>();

	public static SessionManager getCurrent() {
		return CURRENT;
	}

	/** The open view of the page without creating its plug-ins, or null. */
	public IFormView getViewNoPlugin(String pageId) {
		return views.get(pageId);
	}

	public void register(IFormView view) {
		views.put(view.getPageId(), view);
	}

	public void unregister(String pageId) {
		views.remove(pageId);
	}
}
