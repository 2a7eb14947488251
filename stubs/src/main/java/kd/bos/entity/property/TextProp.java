// Stand-in of the host platform: the property of a text field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class TextProp extends DynamicProperty {
	public TextProp() {
		setPropertyType(String.class);
	}
}
