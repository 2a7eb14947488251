// Stand-in of the host platform: a data row, a property bag typed by its DynamicObjectType.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stores values in a map keyed by property objects; names resolve through the type and unknown
 * names throw; a missing value falls back to the property's default, and only a collection default
 * is kept.
 */
public class DynamicObject {
	private final DynamicObjectType type;
	private final Map<IDataEntityProperty, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	private IDataEntityProperty property(String name) {
		IDataEntityProperty p = type.getProperties().get(name);
		if (p == null) {
			throw new IllegalArgumentException("Property " + name + " does not exist in " + type.getName());
		}
		return p;
	}

	public Object get(String name) {
		return get(property(name));
	}

	public Object get(IDataEntityProperty p) {
		if (!values.containsKey(p) && p instanceof DynamicProperty) {
			Object v = ((DynamicProperty) p).createDefault(this);
			if (v instanceof DynamicObjectCollection) {
				values.put(p, v);
			}
			return v;
		}
		return values.get(p);
	}

	public void set(String name, Object value) {
		set(property(name), value);
	}

	public void set(IDataEntityProperty p, Object value) {
		values.put(p, value);
	}

	public String getString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(String name) {
		Object v = get(name);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public Object getPkValue() {
		IDataEntityProperty pk = type.getPrimaryKey();
		return pk == null ? null : get(pk);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(type.getName())).append('{');
		for (IDataEntityProperty p : type.getProperties()) {
			if (values.containsKey(p)) {
				sb.append(sb.charAt(sb.length() - 1) == '{' ? "" : ", ").append(p.getName()).append('=').append(values.get(p));
			}
		}
		return sb.append('}').toString();
	}
}
