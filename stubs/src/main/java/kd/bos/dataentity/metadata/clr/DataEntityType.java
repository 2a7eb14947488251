// Stand-in of the host platform: the entity type of a plain class, read from its annotated getters.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Builds each class's type once, through a shared concurrent cache: the annotation's name or the
 * simple class name, plus one property per annotated no-argument getter, whose setter is looked up
 * by the getter's return type and is absent for read-only properties.
 */
public class DataEntityType implements IDataEntityType {
	private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();
	private final String name;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	private DataEntityType(Class<?> clazz) {
		DataEntityTypeAttribute a = clazz.getAnnotation(DataEntityTypeAttribute.class);
		this.name = a == null || a.name().isEmpty() ? clazz.getSimpleName() : a.name();
		for (Method getter : clazz.getMethods()) {
			SimplePropertyAttribute sp = getter.getAnnotation(SimplePropertyAttribute.class);
			if (sp == null || getter.getParameterCount() != 0) {
				continue;
			}
			String bare = getter.getName().replaceFirst("^(get|is)", "");
			Method setter = null;
			try {
				setter = clazz.getMethod("set" + bare, getter.getReturnType());
			} catch (NoSuchMethodException e) {
				// read-only property
			}
			properties.add(new ClrProperty(sp.name().isEmpty() ? bare : sp.name(), getter, setter));
		}
	}

	public static DataEntityType getDataEntityType(Class<?> clazz) {
		return TYPES.computeIfAbsent(clazz, DataEntityType::new);
	}

	public String getName() {
		return name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	private static final class ClrProperty implements IDataEntityProperty {
		private final String name;
		private final Method getter;
		private final Method setter;

		ClrProperty(String name, Method getter, Method setter) {
			this.name = name;
			this.getter = getter;
			this.setter = setter;
		}

		public String getName() {
			return name;
		}

		public Class<?> getPropertyType() {
			return getter.getReturnType();
		}

		public Object getValue(Object dataEntity) {
			try {
				return getter.invoke(dataEntity);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}

		public void setValue(Object dataEntity, Object value) {
			if (setter == null) {
				throw new UnsupportedOperationException("Property " + name + " is read-only");
			}
			try {
				setter.invoke(dataEntity, value);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
