// Stand-in of the host platform: the alias converters, registered by the form id of the property editor.
package kd.bos.designer.property.alias;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class PropertyConverterFactory {
	private static final Map<String, Supplier<IPropertyConverter>> CONVERTERS = new ConcurrentHashMap<>();

	static {
		register("ide_plugins", PluginsConverter::new);
	}

	/** The plug-in editor's alias: the simple class names of the plug-ins listed (maps with "ClassName"), comma separated. */
	static class PluginsConverter implements IPropertyConverter {
		public void setContext(Object context, String itemId) {
		}

		public void setModelType(String modelType) {
		}

		public Object convert(Object value) {
			return !(value instanceof List) ? "" : ((List<?>) value).stream().filter(p -> p instanceof Map)
					.map(p -> String.valueOf(((Map<?, ?>) p).get("ClassName"))).map(c -> c.substring(c.lastIndexOf('.') + 1))
					.collect(Collectors.joining(","));
		}
	}

	public static void register(String formId, Supplier<IPropertyConverter> converter) {
		CONVERTERS.put(formId, converter);
	}

	/** A new converter for the editor form, null when none is registered. */
	public static IPropertyConverter create(String formId) {
		Supplier<IPropertyConverter> converter = formId == null ? null : CONVERTERS.get(formId);
		return converter == null ? null : converter.get();
	}
}
