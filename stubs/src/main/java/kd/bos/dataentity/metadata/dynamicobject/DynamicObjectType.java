// Stand-in of the host platform: a named entity type with its ordered properties.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
	private String name;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType() {
	}

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	/** Adds the property, replacing one of the same name. */
	public <T extends DynamicProperty> T addProperty(T property) {
		IDataEntityProperty old = properties.get(property.getName());
		if (old != null) {
			properties.remove(old);
		}
		properties.add(property);
		return property;
	}

	/** The property named "id", if any. */
	public IDataEntityProperty getPrimaryKey() {
		return properties.get("id");
	}

	@Override
	public String toString() {
		return name;
	}
}
