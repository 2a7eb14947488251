/*
 * Edits the parameter of an operation that opens an F7 list. showParameter loads the stored form
 * into the model field form, and check refuses to continue while that field is empty.
 * returnParameter takes the chosen form's number and looks up its list form config. It then writes
 * both the number and the config's F7 list form id into the parameter.
 */
package kd.bos.newdevportal.domaindefine.sample.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;

public class ShowF7ListParamPlugin extends AbstractOpParameterPlugin<ShowF7Parameter> {

    public boolean check(StringBuilder msgBuilder) {
        final DynamicObject form = (DynamicObject) getModel().getValue("form");
        if(null == form){
            msgBuilder.append(ResManager.loadKDString("请输入需要打开的表单。","ShowF7ListParamPlugin_0","bos-devportal-new-plugin"));
            return false;
        }
        return true;
    }

    @Override
    protected ShowF7Parameter createNewOpParameter() {
        return new ShowF7Parameter();
    }

    protected IDataEntityType getDataEntityType() {
        return DataEntityType.getDataEntityType(ShowF7Parameter.class);
    }

    @Override
    protected void showParameter(ShowF7Parameter showF7Parameter) {
        getModel().setValue("form",showF7Parameter.getForm());
    }

    @Override
    protected void returnParameter(ShowF7Parameter showF7Parameter) {
        // The cast and getString run without a null check, so an empty form field throws
        // NullPointerException here; check must have passed first.
        String number = ((DynamicObject)getModel().getValue("form")).getString("number");
        FormConfig listFormConfig = FormMetadataCache.getListFormConfig(number);

        String f7ListFormId = listFormConfig.getF7ListFormId();
        // The parameter keeps the form number, not the DynamicObject that was selected.
        showF7Parameter.setForm(number);
        showF7Parameter.setF7ListFormId(f7ListFormId);
    }
}
