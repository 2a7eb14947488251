// Stand-in of the host platform: the rows of an entry (or a query result), all of one type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;
	private final transient DynamicObjectType type;

	public DynamicObjectCollection(DynamicObjectType type, Object parent) {
		this.type = type;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}
}
