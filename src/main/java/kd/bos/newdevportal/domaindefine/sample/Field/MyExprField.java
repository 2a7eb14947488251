/*
 * Expression field of the sample: a text field whose dynamic property is MyExprProp and whose
 * server editor is MyExprEditor, while the other overrides only delegate to TextField.
 * createUIElements adds a field with key myexprfield and a matching MyExprFieldAp under the
 * container, both sharing one generated ID.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.id.ID;
import kd.bos.metadata.CreateUIElementArgs;
import kd.bos.metadata.ICreateUIElement;
import kd.bos.metadata.entity.commonfield.TextField;

public class MyExprField extends TextField implements ICreateUIElement {
    @Override
    public void addBinderMap(Map<String, List<String>> binderMap, String fieldApKey) {
        super.addBinderMap(binderMap, fieldApKey);
    }



    protected FieldEdit createServerEditor() {
        return new MyExprEditor();
    }

    @Override
    public TextProp createDynamicProperty() {
        return new MyExprProp();
    }


    @Override
    protected void setDynamicProperty(TextProp prop) {
        super.setDynamicProperty(prop);
    }

    @Override
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        return super.registerProperty(dt);
    }

    public void createUIElements(CreateUIElementArgs args) {
        String type = args.getContainer().getClass().getSimpleName();
        // Containers whose class is named EntryAp get no element.
        if (StringUtils.equals(type, "EntryAp"))
            return;
        String containerId = args.getContainer().getId();
        String key = "myexprfield";
        String caption = "Expr field";
        // The field and its layout element share this ID, and the layout element's field ID points
        // to it as well, which ties the two together.
        String oriId = ID.genStringId();
        MyExprField field = new MyExprField();
        field.setId(oriId);
        field.setKey(key);
        field.setName(new LocaleString(caption));
        args.addEntityElement(field);

        MyExprFieldAp fieldAp = new MyExprFieldAp();
        fieldAp.setId(oriId);
        fieldAp.setFieldId(oriId);
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(caption));
        fieldAp.setParentId(containerId);
        args.addUIElement(fieldAp);
    }
}
