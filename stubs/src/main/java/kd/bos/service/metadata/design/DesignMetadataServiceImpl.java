// Stand-in of the host platform: the designer's domain model for extension control, built from the metadata classes:
// {"Id": modelType, "Categories": [{"Id": "Entity"|"Form"|"Other", "ElementTypes": [{"Id": class name,
//  "Properties": [{"PropertyName", "Name", "GroupId"}]}]}]}, the properties being all but lists, maps,
// nested metadata and the element's identity and place (Id, PkId, ParentId, Index).
package kd.bos.service.metadata.design;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;

public class DesignMetadataServiceImpl {
	private static final Set<String> PLACE = Set.of("Id", "PkId", "ParentId", "Index");

	public String getDomainModelExt(String modelType) {
		Map<String, List<Object>> categories = new LinkedHashMap<>();
		for (Class<?> type : MetadataSerializer.getTypes().values()) {
			if (AbstractMetadata.class.isAssignableFrom(type)) {
				continue;
			}
			String category = EntityItem.class.isAssignableFrom(type) ? "Entity" : ControlAp.class.isAssignableFrom(type) ? "Form" : "Other";
			Map<String, Object> elementType = new LinkedHashMap<>();
			elementType.put("Id", type.getSimpleName());
			elementType.put("Properties", properties(type));
			categories.computeIfAbsent(category, k -> new ArrayList<>()).add(elementType);
		}
		List<Object> list = new ArrayList<>();
		categories.forEach((id, types) -> list.add(Map.of("Id", id, "ElementTypes", types)));
		Map<String, Object> model = new LinkedHashMap<>();
		model.put("Id", modelType);
		model.put("Categories", list);
		return JSON.toJSONString(model);
	}

	private static List<Object> properties(Class<?> type) {
		TreeSet<String> names = new TreeSet<>();
		for (Method m : type.getMethods()) {
			Class<?> p = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : null;
			if (m.getName().startsWith("set") && p != null && !List.class.isAssignableFrom(p)
					&& (p == LocaleString.class || !Map.class.isAssignableFrom(p)) && !AbstractMetadata.class.isAssignableFrom(p)
					&& !PLACE.contains(m.getName().substring(3))) {
				names.add(m.getName().substring(3));
			}
		}
		List<Object> props = new ArrayList<>();
		for (String name : names) {
			Map<String, Object> prop = new LinkedHashMap<>();
			prop.put("PropertyName", name);
			prop.put("Name", name);
			prop.put("GroupId", "2");
			props.add(prop);
		}
		return props;
	}
}
