/*
 * Designer-side metadata for MyExprInput. createControl builds the client descriptor as a custom
 * control with fixed schema info and the control name as title, and createRuntimeControl supplies
 * the runtime instance. setRuntimeSimpleProperties resolves textFieldId to a field and hands that
 * field's key to the runtime control. It also registers the link in the form's binder map.
 */
package kd.bos.newdevportal.domaindefine.sample.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.metadata.form.ControlAp;

@DataEntityTypeAttribute(name  = "MyExprInputAp")
public class MyExprInputAp extends ControlAp<MyExprInput> {
	private String textFieldId;// 绑定的文本框

	@SimplePropertyAttribute
	public String getTextFieldId() {
		return textFieldId;
	}

	public void setTextFieldId(String textFieldId) {
		this.textFieldId = textFieldId;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "customcontrol");
		String ctlSchema = "qhdfl_demo01";
		CtlSchemaInfo ctlSchemaInfo = new CtlSchemaInfo(ctlSchema, "demo", "kingdee", "bos");
		// getName() must not be null here, or toString throws NullPointerException.
		ctl.put("title", this.getName().toString());
		ctl.put("schemaInfo", ctlSchemaInfo);
		return ctl;
	}

	@Override
	protected MyExprInput createRuntimeControl() {
		return new MyExprInput();
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void setRuntimeSimpleProperties(MyExprInput ctl) {
		super.setRuntimeSimpleProperties(ctl);
		// Nothing is bound when textFieldId is unset, when no form metadata is attached, or when
		// the id matches no item.
		if (getTextFieldId() != null && formMetadata != null) {
			ControlAp<?> field = formMetadata.getItem(getTextFieldId());
			if (field != null) {
				ctl.setFieldKey(field.getKey());
				List<String> list = new ArrayList<String>(1);
				list.add(getKey());
				// Stores a one-element list holding only this control's key under the field's key.
				formMetadata.getBinderMap().put(field.getKey(), list);
			}
		}
	}
}
