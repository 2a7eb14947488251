/*
 * Public page templates offered when a new page is created, read once from page-templates.json on
 * the classpath. Each category is an ordered set of templates with the keys type (the name shown),
 * id (the template form number, or "blankPage"), modelType, blankPageId and vectorap (the small
 * image). The previews map gives each template id, and each blank page key (blankPageDynamicForm
 * with "_pc" or "_mobile"), its preview image key and description.
 */
package kd.bos.newdevportal.page;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class GetPageTemplatePlugin {
	private static final String FILE = "/page-templates.json";
	private static final JSONObject DATA = load();

	private GetPageTemplatePlugin() {
	}

	public static Set<Map<String, Object>> getBaseDataTplType() {
		return getTemplates("basedata");
	}

	public static Set<Map<String, Object>> getBillTplType() {
		return getTemplates("bill");
	}

	public static Set<Map<String, Object>> getLogModelTplType() {
		return getTemplates("logmodel");
	}

	public static Set<Map<String, Object>> getDynamicFormPCTplType() {
		return getTemplates("dynamicformpc");
	}

	public static Set<Map<String, Object>> getDynamicFormMobileTplType() {
		return getTemplates("dynamicformmobile");
	}

	public static Set<Map<String, Object>> getCardTplType() {
		return getTemplates("card");
	}

	public static Set<Map<String, Object>> getReportTplType() {
		return getTemplates("report");
	}

	public static Set<Map<String, Object>> getParameterTplType() {
		return getTemplates("parameter");
	}

	/**
	 * Image key at index 0 and description at index 1, by template id or blank page key.
	 */
	public static Map<String, List<String>> getImageKeyAndDesc() {
		JSONObject previews = DATA.getJSONObject("previews");
		Map<String, List<String>> map = new LinkedHashMap<>(previews.size());
		for (String key : previews.keySet()) {
			map.put(key, previews.getJSONArray(key).toJavaList(String.class));
		}
		return map;
	}

	/**
	 * A fresh copy each call, in file order; an unknown category gives an empty set.
	 */
	private static Set<Map<String, Object>> getTemplates(String category) {
		Set<Map<String, Object>> templates = new LinkedHashSet<>(8);
		JSONArray array = DATA.getJSONObject("templates").getJSONArray(category);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				templates.add(new LinkedHashMap<>(array.getJSONObject(i)));
			}
		}
		return templates;
	}

	private static JSONObject load() {
		try (InputStream in = GetPageTemplatePlugin.class.getResourceAsStream(FILE)) {
			if (in == null) {
				throw new IllegalStateException(FILE + " is missing");
			}
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
	}
}
