// Stand-in of the host platform: the type of the rows of an entry (a child table of a business object).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
	public EntryType(String name) {
		super(name);
	}
}
