// Stand-in of the host platform: a named, typed property of a DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private Class<?> propertyType = Object.class;
	private Object defaultValue;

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

	/** Value for an object that has none stored yet; a collection property makes its empty collection. */
	public Object createDefault(DynamicObject owner) {
		return defaultValue;
	}

	public void setValue(Object dataEntity, Object value) {
		((DynamicObject) dataEntity).set(this, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
