// Stand-in of the host platform: form configs read from the view files form/<formId>.json on the class path, else from form records.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FormMetadataCache {
	private static final Map<String, JSONObject> VIEWS = new ConcurrentHashMap<>();

	/** The raw view file of a form, or null when the form has none. */
	public static JSONObject getViewFile(String formId) {
		if (formId == null) {
			return null;
		}
		JSONObject view = VIEWS.get(formId);
		if (view == null) {
			try (InputStream in = FormMetadataCache.class.getClassLoader().getResourceAsStream("form/" + formId + ".json")) {
				if (in == null) {
					return null;
				}
				view = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read view file of " + formId, e);
			}
			VIEWS.put(formId, view);
		}
		return view;
	}

	/**
	 * Null when the form has neither a view file nor a form record (host table bos_formmeta); a view file without
	 * "entityId" has the entity "empty", a form record is its own entity.
	 */
	public static FormConfig getFormConfig(String formId) {
		JSONObject view = getViewFile(formId);
		if (view != null) {
			return config(formId, view, "empty");
		}
		boolean stored = DB.query(DBRoute.meta, "select 1 from bos_formmeta where number = ?", new Object[] { formId }, rs -> rs.next());
		return stored ? config(formId, new JSONObject(), formId) : null;
	}

	/** Every bill has a list: its view file may name the list forms and entity, otherwise the platform's own list forms serve it. */
	public static FormConfig getListFormConfig(String billFormId) {
		JSONObject view = getViewFile(billFormId);
		return config(billFormId, view == null ? new JSONObject() : view, billFormId);
	}

	private static FormConfig config(String formId, JSONObject view, String entityId) {
		return new FormConfig(formId, view.getString("caption"), view.getOrDefault("entityId", entityId).toString(),
				view.getOrDefault("listFormId", "bos_list").toString(), view.getOrDefault("f7ListFormId", "bos_listf7").toString());
	}
}
