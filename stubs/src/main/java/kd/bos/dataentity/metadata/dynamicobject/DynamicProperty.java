// Stand-in of the host platform: a named, typed property of a DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private Class<?> propertyType = Object.class;
	private Object defaultValue;
	private DynamicObjectType parent;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
		this.name = name;
		this.propertyType = propertyType;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(Class<?> propertyType) {
		this.propertyType = propertyType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public DynamicObjectType getParent() {
		return parent;
	}

	void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	/** Value for an object that has none stored yet; a collection property makes its empty collection. */
	public Object createDefault(DynamicObject owner) {
		return defaultValue;
	}

	public Object getValue(Object dataEntity) {
		return ((DynamicObject) dataEntity).get(this);
	}

	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
