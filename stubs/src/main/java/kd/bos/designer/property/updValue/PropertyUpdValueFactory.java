// Stand-in of the host platform: the cascading property updaters, registered by property name.
package kd.bos.designer.property.updValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.form.IFormView;
import kd.bos.form.control.FormDesigner;

public class PropertyUpdValueFactory {
	private static final Map<String, Supplier<IPropertyUpdValue>> UPDATERS = new ConcurrentHashMap<>();

	static {
		register("MustInput", BatchUpdValue::new);
	}

	/** Sets the same value on every selected item (the clicked item when none is listed) through the designer "formdesigner". */
	static class BatchUpdValue implements IPropertyUpdValue {
		private final List<String> itemIds = new ArrayList<>();
		private String itemId;

		public void setContext(Object context, String itemId) {
			this.itemId = itemId;
		}

		public void setModelType(String modelType) {
		}

		public void addItemIdList(List<String> ids) {
			itemIds.addAll(ids);
		}

		public void updatePropsValue(Object value, IFormView view) {
			FormDesigner designer = view.getControl("formdesigner");
			for (String id : itemIds.isEmpty() ? List.of(itemId) : itemIds) {
				Map<String, Object> prop = new HashMap<>();
				prop.put("itemId", id);
				prop.put("propertyName", "MustInput");
				prop.put("value", value);
				designer.setProperty(prop);
			}
		}
	}

	public static void register(String propertyName, Supplier<IPropertyUpdValue> updater) {
		UPDATERS.put(propertyName, updater);
	}

	/** A new updater for the property, null when none is registered. */
	public static IPropertyUpdValue create(String propertyName) {
		Supplier<IPropertyUpdValue> updater = propertyName == null ? null : UPDATERS.get(propertyName);
		return updater == null ? null : updater.get();
	}
}
