// Stand-in of the host platform: keeps the designer property event waiting for its editor, in the page cache.
package kd.bos.designer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.PropertyEvent;

public class PropertyEditHelper {
	public static final String CACHE_KEY = "propEventParam";

	/** Stores item id, meta type, property name, item ids and the event's parameters as JSON. */
	public static void cachePropEventParam(IFormView view, PropertyEvent e) {
		Map<String, Object> param = new LinkedHashMap<>();
		param.put("itemId", e.getItemId());
		param.put("metaType", e.getMetaType());
		param.put("propertyName", e.getPropertName());
		param.put("itemIdList", e.getItemIdList());
		param.put("param", e.getParam());
		view.getPageCache().put(CACHE_KEY, JSON.toJSONString(param));
	}

	public static void clearPropEventParamCache(IFormView view) {
		view.getPageCache().remove(CACHE_KEY);
	}
}
