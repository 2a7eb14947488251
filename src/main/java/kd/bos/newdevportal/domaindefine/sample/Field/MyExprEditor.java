/*
 * Server-side editor of the expression field: it sends the bound model value to the client control
 * as its "v" property, writes posted values back to the model, and on click shows a tip and calls
 * the client control's setTitle method.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.TextEdit;

@DataEntityTypeAttribute(name = "kd.bos.newdevportal.domaindefine.sample.Field.MyExprEditor")
public class MyExprEditor extends TextEdit {

    @Override
    public void bindData(BindingContext bctx) {
        Object expr = getBindingValue(bctx);
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.setFieldProperty(getKey(), "v", expr);
    }

    @Override
    public void postBack(Object value) {
        getModel().setValue(getFieldKey(), value);
    }

    public void click(String key) {
        getView().showTipNotification("Hello world.");
        setTitle("new title");
    }

    public void setTitle(String title) {
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        proxy.invokeControlMethod(getKey(), "setTitle", title);
    }
}
