/*
 * Connects one model field to a custom front-end widget. bindData sends the field's current value
 * to the client property v, and postBack writes the value the client sends back into the same
 * field. Both steps do nothing until setFieldKey has given a field key.
 */
package kd.bos.newdevportal.domaindefine.sample.control;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.FieldEdit;

/**
 * 自定义表达式输入框
 *
 */
@DataEntityTypeAttribute(name  = "kd.bos.newdevportal.domaindefine.sample.control.MyExprInput")
public class MyExprInput extends FieldEdit {
	private String fieldKey;

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	@Override
	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
		if (getFieldKey() != null) {
			// The cast expects the bound field to hold a String; any other value type throws
			// ClassCastException.
			String value = (String) getModel().getValue(getFieldKey());
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			// 将绑定字段的值设置到前端控件的属性v
			proxy.setFieldProperty(getKey(), "v", value);
		}
	}

	@Override
	@SuppressWarnings({"rawtypes", "unchecked" })
	public void postBack(Object value) {
		super.postBack(value);
		if (getFieldKey() != null) {
			getModel().setValue(getFieldKey(), value);
		}
	}

	/**
	 * Shows a notification, then retitles the client widget through setTitle, which calls the
	 * client method setTitle on the control named by getKey().
	 */
	public void click(String key) {
		getView().showTipNotification("Hello world.");
		setTitle("new title");
	}
	
	public void setTitle(String title) {
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		proxy.invokeControlMethod(getKey(), "setTitle", title);
	}


}
