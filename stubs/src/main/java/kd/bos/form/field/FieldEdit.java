// Stand-in of the host platform: the editor of a field; it binds the field's value and posts back what the user types.
package kd.bos.form.field;

import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	private String fieldKey;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/** The field's value on the bound row, or on the model when no row is given. */
	public Object getBindingValue(BindingContext ctx) {
		return ctx == null || ctx.getDataEntity() == null ? getModel().getValue(getFieldKey()) : ctx.getDataEntity().get(getFieldKey());
	}

	/** The client posted a value: it goes into the field. */
	public void postBack(Object value) {
		if (getFieldKey() != null) {
			getModel().setValue(getFieldKey(), value);
		}
	}
}
