// Stand-in of the host platform: the type of a business object's header, the root of its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
	public MainEntityType(String name) {
		super(name);
	}

	/** This type under its name, then every entry (and sub-entry) type under its property's name. */
	public Map<String, DynamicObjectType> getAllEntities() {
		Map<String, DynamicObjectType> all = new LinkedHashMap<>();
		all.put(getName(), this);
		addEntries(this, all);
		return all;
	}

	private static void addEntries(DynamicObjectType type, Map<String, DynamicObjectType> all) {
		for (IDataEntityProperty p : type.getProperties()) {
			if (p instanceof DynamicCollectionProperty c && c.getItemType() != null) {
				all.put(c.getName(), c.getItemType());
				addEntries(c.getItemType(), all);
			}
		}
	}
}
