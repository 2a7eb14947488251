// Stand-in of the host platform: a text field; builds its runtime property and server editor.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class TextField extends Field<TextProp> {
	/** Records that the layout element fieldApKey shows this field. */
	public void addBinderMap(Map<String, List<String>> binderMap, String fieldApKey) {
		binderMap.computeIfAbsent(getKey(), k -> new ArrayList<>()).add(fieldApKey);
	}

	protected FieldEdit createServerEditor() {
		return new TextEdit();
	}

	/** The runtime asks the field for its server editor. */
	public FieldEdit buildServerEditor() {
		return createServerEditor();
	}

	public TextProp createDynamicProperty() {
		return new TextProp();
	}

	protected void setDynamicProperty(TextProp prop) {
		prop.setName(getKey());
	}

	/** Adds this field's property, named by its key, to the entity type. */
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		TextProp prop = createDynamicProperty();
		setDynamicProperty(prop);
		return dt.addProperty(prop);
	}
}
