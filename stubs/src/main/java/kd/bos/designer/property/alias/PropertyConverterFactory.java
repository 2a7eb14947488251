// Stand-in of the host platform: the alias converters, registered by the form id of the property editor.
package kd.bos.designer.property.alias;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class PropertyConverterFactory {
	private static final Map<String, Supplier<IPropertyConverter>> CONVERTERS = new ConcurrentHashMap<>();

	public static void register(String formId, Supplier<IPropertyConverter> converter) {
		CONVERTERS.put(formId, converter);
	}

	/** A new converter for the editor form, null when none is registered. */
	public static IPropertyConverter create(String formId) {
		Supplier<IPropertyConverter> converter = formId == null ? null : CONVERTERS.get(formId);
		return converter == null ? null : converter.get();
	}
}
