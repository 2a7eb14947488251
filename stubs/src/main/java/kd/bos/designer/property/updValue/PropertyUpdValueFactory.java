// Stand-in of the host platform: the cascading property updaters, registered by property name.
package kd.bos.designer.property.updValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class PropertyUpdValueFactory {
	private static final Map<String, Supplier<IPropertyUpdValue>> UPDATERS = new ConcurrentHashMap<>();

	public static void register(String propertyName, Supplier<IPropertyUpdValue> updater) {
		UPDATERS.put(propertyName, updater);
	}

	/** A new updater for the property, null when none is registered. */
	public static IPropertyUpdValue create(String propertyName) {
		Supplier<IPropertyUpdValue> updater = propertyName == null ? null : UPDATERS.get(propertyName);
		return updater == null ? null : updater.get();
	}
}
