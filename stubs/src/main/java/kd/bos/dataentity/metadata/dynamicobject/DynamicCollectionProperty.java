// Stand-in of the host platform: a property holding a collection of child rows (an entry).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {
	private final DynamicObjectType itemType;

	public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
		super(name, DynamicObjectCollection.class, null);
		this.itemType = itemType;
	}

	public DynamicObjectType getItemType() {
		return itemType;
	}

	@Override
	public Object createDefault(DynamicObject owner) {
		return new DynamicObjectCollection(itemType, owner);
	}
}
