/*
 * Designer listener that, when an element of type MyExprField is dropped, adds both the entity
 * field and its layout element to the form. The container map decides where they go: dropping onto
 * a field moves the layout parent up to that field's parent, and dropping into an entry or onto an
 * entry field records the entry as the field's parent entity. Both maps share one generated ID, so
 * the layout element's FieldId points at the new field.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.CreateUIByTypeEvent;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.id.ID;
import kd.bos.util.StringUtils;

public class MyExprFieldCreateUIPlugin implements CreateUIElemntListener {
    private static final String FIELD_AP = "FieldAp";
    private static final String ENTRY_FIELD_AP = "EntryFieldAp";
    private static final String ENTRY_AP = "EntryAp";
    private static final String MY_EXPR_FIELD = "MyExprField";
    private static final String MY_EXPR_FIELD_AP = "MyExprFieldAp";
    private static final String MY_EXPR_FIELD_KEY = "myexprfield";

    private static final String Id = "Id";
    private static final String KEY = "Key";
    private static final String NAME = "Name";
    private static final String FIELD_TYPE = "FieldType";
    private static final String _TYPE_ = "_Type_";
    private static final String PARENT_ID = "ParentId";
    private static final String TRUE = "true";
    private static final String FIELD_ID = "FieldId";
    private static final String TYPE = "type";


    @Override
    public void createUIByType(CreateUIByTypeEvent e) {
        Map<String, Object> elementType = e.getElementType();
        // Any other element type is ignored here.
        if (MY_EXPR_FIELD.equals(elementType.get(TYPE))) {
            createMyField(e);
        }
    }

    private void createMyField(CreateUIByTypeEvent e) {
        // 获取当前容器的类型
        String type = e.getContainer().get(_TYPE_).toString();
        // 获取当前容器的ID
        String containerId = e.getContainer().get(Id).toString();
        // 如果当前容器为EntryFieldAp或FieldAp，则取其父容器ID
        if (type.equals(ENTRY_FIELD_AP) || type.equals(FIELD_AP))
            containerId = e.getContainer().get(PARENT_ID).toString();
        // 获取当前设计器元素工具
        FormDesigner designer = (FormDesigner) e.getSource();
        //////////////获取当前动态对象所在的分录ID//////////////
        String entityParentId = "";
        // An entry uses its own ID as entity parent and an entry field uses its parent, the entry;
        // plain fields and any other container leave it empty, so the field is created at top
        // level.
        if (e.getContainer().get(_TYPE_).toString().equals(ENTRY_AP)) {
            entityParentId = e.getContainer().get(Id).toString();
        } else if (e.getContainer().get(_TYPE_).toString().equals(ENTRY_FIELD_AP)) {
            entityParentId = e.getContainer().get(PARENT_ID).toString();
        } else if (e.getContainer().get(_TYPE_).toString().equals(FIELD_AP)) {
            entityParentId =  "";
        } else {
            entityParentId = "";
        }

        String apType = MY_EXPR_FIELD_AP; // 新增实体Ap的类型
        String fieldType = MY_EXPR_FIELD; // 新增实体Field的类型
        String key = MY_EXPR_FIELD_KEY; // 新增实体key
        String caption = "Expr Field"; // 新增实体名称
        String oriId = ID.genStringId(); //生成实体Ap和动态对象ID

        //创建动态对象和UI对象
        designer.createEntityElement(containerId, createField(oriId, key, caption, fieldType, entityParentId));
        // The entity element is created before its UI element; the layout map gets the adjusted
        // containerId as ParentId while the original container is passed as the drop target.
        designer.createUIElement(createFieldAp(apType, oriId, key, caption, containerId, fieldType), e.getContainer());
    }

    private Map<String, Object> createFieldAp(String apType, String id, String key, String name, String parentid, String type) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(Id, id);
        map.put(KEY, key);
        map.put(_TYPE_, apType); //实体Ap类型
        map.put(FIELD_TYPE, type);
        map.put(PARENT_ID, parentid);
        map.put(NAME, name);
        map.put(FIELD_ID, id);//fieldap所映射实体字段的id
        return map;
    }

    /**
     * FieldType and _Type_ both hold the same field type name.
     */
    private Map<String, Object> createField(String id, String key, String name, String fieldType, String entityParentId) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(Id, id);
        map.put(KEY, key);
        map.put(NAME, name);
        map.put(FIELD_TYPE, fieldType);
        map.put(_TYPE_, fieldType); //实体字段类型
        if (!StringUtils.isEmpty(entityParentId))
            map.put(PARENT_ID, entityParentId); //如果该实体字段在分录内，则标记其上级实体ID
        return map;
    }


}
