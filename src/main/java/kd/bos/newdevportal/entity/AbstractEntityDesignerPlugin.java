/*
 * Handles the property panel of a form designer control. It registers as the panel's property
 * button listener and opens an editor form when a property button is clicked. When that editor
 * closes, it writes the returned value back into the designer. The item, property, model type and
 * context travel to the editor as custom parameters. The click event is cached through
 * PropertyEditHelper until a result comes back. Converters looked up by form id or property name
 * produce display aliases and cascading updates, and page cache holds the model type and the
 * chosen preview language.
 */
package kd.bos.newdevportal.entity;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.designer.property.alias.IPropertyConverter;
import kd.bos.designer.property.alias.PropertyConverterFactory;
import kd.bos.designer.property.updValue.IPropertyUpdValue;
import kd.bos.designer.property.updValue.PropertyUpdValueFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.domainmodel.DomainModelType;

/**
 * Subclasses can replace getDesignerKey, and can fill in the empty hooks beforeShowPropertyEdit
 * and deleteRefField.
 */
public class AbstractEntityDesignerPlugin extends AbstractFormPlugin implements PropertyListener{


    public static final String BOS_MOBILEPREVIEW = "bos_mobilepreview";
    public static final String FORM_ID = "formId";
    public static final String PARAM_FORM = "form";
    public static final String PARAM_VALUE = "value";
    public static final String PARAM_CONTEXT = "context";
    public static final String PARAM_ITEM = "item";
    public static final String PARAM_ITEM_ID = "itemId";
    public static final String PARAM_MODEL_TYPE = "modelType";
    public static final String PARAM_META_TYPE = "metaType";
    public static final String PARAM_PROPERTY_NAME = "propertyName";
    public static final String PARAM_DESIGNER_MODEL_TYPE = "designermodeltype";
    public static final String PARAM_PROPERTY_EDIT = "propertyEdit";
    // 控件移动端模型页面标识
    public static final String PREFIX_MOB = "Mob";
    // 当前设计器页面
    public static final String PARAM_DESIGNER_PAGEID = "designerPageId";
    // 模型类型参数名
    public static final String PARAM_MODEL_TYPE_1 = "modeltype";
    /**
     * Default key of the designer control; subclasses change it by overriding getDesignerKey, not
     * by writing this field.
     */
    private static String designerKey = "formdesigner";

    /**
     * 设计器控件标识
     */
    protected String getDesignerKey() {
        return designerKey;
    }

    @Override
    public void registerListener(EventObject e) {
        // Registering here routes the designer's property button clicks to click; a missing
        // control under getDesignerKey() throws NullPointerException.
        FormDesigner designer = getView().getControl(getDesignerKey());
        designer.addPropertyButtonClickListener(this);
    }

    // 打开列表类型的字段添加/编辑界面的参数
    private FormShowParameter createListShowParameter(Map<String, Object> openParameter)
    {
        // Builds a lookup list opener for the form given by formId, using its F7 list form. For
        // example, {formId, width "800px"} gives 800px by 580px, single select.
        FormShowParameter showParameter = new ListShowParameter();
        ((ListShowParameter)showParameter).setBillFormId(openParameter.get(FORM_ID).toString());
        showParameter.setCustomParam("selectaction","FieldEdit");

        StyleCss css = new StyleCss();
        if (openParameter.containsKey("width")) {
            css.setWidth(openParameter.get("width").toString());
        }
        else
            css.setWidth("960px");


        if (openParameter.containsKey("height")) {
            css.setHeight(openParameter.get("height").toString());
        }
        else {
            css.setHeight("580px");
        }
        FormConfig formConfig = FormMetadataCache.getListFormConfig(openParameter.get(FORM_ID).toString());
        showParameter.setFormId(formConfig.getF7ListFormId());
        showParameter.getOpenStyle().setInlineStyleCss(css);
        ((ListShowParameter)showParameter).setLookUp(true);

        boolean isMultiSelect = false;
        if (openParameter.containsKey("multiSelect")) {
            // equals compares against the String "true", so a Boolean true still leaves single
            // selection.
            if (openParameter.get("multiSelect").equals("true")) {
                isMultiSelect = true;
            }
        }
        ((ListShowParameter)showParameter).setMultiSelect(isMultiSelect);

        showParameter.setShowTitle(false);
        // 用于新建F7实体
        if(openParameter.containsKey(PARAM_MODEL_TYPE_1)){
            // modeltype takes precedence; listStyle is checked only when modeltype is absent.
            String formPara = openParameter.get(PARAM_MODEL_TYPE_1).toString();
            showParameter.setCustomParam(PARAM_MODEL_TYPE_1,formPara);
        }else if(openParameter.containsKey("listStyle")){
            // 用于列表引用列表实体
            ((ListShowParameter)showParameter).setLookUp(false);
            // A listStyle request turns off lookup mode and swaps the F7 list form for the plain
            // list form.
            showParameter.setFormId(formConfig.getListFormId());
        }

        return showParameter;
    }

    public void click(PropertyEvent e) {
        // The event is cached before anything opens; closedCallBack clears it only when the editor
        // returns non-null data.
        PropertyEditHelper.cachePropEventParam(this.getView(), e);
        // 根据参数打开相应的form

        Map<String, Object> clickParam =(Map<String, Object>) e.getParam();
        // A type of "del", in any letter case, goes to the deleteRefField hook and opens nothing.
        // Otherwise the param must hold a form map, or containsKey below throws
        // NullPointerException.
        if(clickParam.containsKey("type") && "del".equalsIgnoreCase((String) clickParam.get("type"))){
            deleteRefField(e);
        }else {
            Map<String, Object> openParameter =(Map<String, Object>) clickParam.get(PARAM_FORM);
            FormShowParameter showParameter = null;
            // 列表界面逻辑用于创建F7引用参数
            if(openParameter.containsKey("showType") && openParameter.get("showType").equals("ListType")) {
                // Only showType "ListType" uses the lookup list opener; any other value, or none,
                // builds a plain form from the same map.
                showParameter = createListShowParameter(openParameter);
            }
            else
                showParameter = FormShowParameter.createFormShowParameter(openParameter);

            // Set after building, so the editor always opens modal whatever show type the map
            // gave.
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam(PARAM_ITEM_ID, e.getItemId());
            showParameter.setCustomParam(PARAM_DESIGNER_PAGEID, getView().getPageId());
            // The model type comes from this page's cache rather than the event, the same entry
            // that getPropertyAlias and updatePropsValue pass to their converters.
            showParameter.setCustomParam(PARAM_MODEL_TYPE, getPageCache().get(PARAM_MODEL_TYPE));
            showParameter.setCustomParam(PARAM_META_TYPE, e.getMetaType());
            showParameter.setCustomParam(PARAM_PROPERTY_NAME, e.getPropertName());
            showParameter.setCustomParam(PARAM_VALUE, e.getParam().get(PARAM_VALUE));
            // 扩展参数transports
            showParameter.setCustomParam(PARAM_CONTEXT, e.getParam().get(PARAM_CONTEXT));
            showParameter.setParentFormId(getPageCache().get("openformid"));
            // 设置模型类
            if (openParameter.containsKey(PARAM_DESIGNER_MODEL_TYPE)) {
                // The designer model type reaches the editor as the client param modelType,
                // together with the current domain model version.
                showParameter.setClientParam(PARAM_MODEL_TYPE, openParameter.get(PARAM_DESIGNER_MODEL_TYPE));
                showParameter.setClientParam("modelver", DomainModelType.getVersion());
            }

            if ("ide_plugins".equals(showParameter.getFormId())) {
                showParameter.setCustomParam("hideJava","true");
            }

            // 增加传递参数
            String bizappid = (String) getView().getFormShowParameter().getCustomParam("bizappid");
            showParameter.setCustomParam("bizappid",bizappid);


            // closedCallBack matches this action id, ignoring case, to apply the result; the
            // control key ties the callback to the clicked designer control.
            CloseCallBack closeCallBack = new CloseCallBack(this, PARAM_PROPERTY_EDIT);
            closeCallBack.setControlKey(((Control) e.getSource()).getKey());
            showParameter.setCloseCallBack(closeCallBack);

            // The hook runs after every parameter above is set, so a subclass can change any of
            // them before showForm.
            beforeShowPropertyEdit(e,showParameter);

            getView().showForm(showParameter);
        }
    }

    protected void beforeShowPropertyEdit(PropertyEvent e,FormShowParameter showParameter){

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Results from other callbacks, and null results, leave the designer and the cached event
        // untouched.
        if (PARAM_PROPERTY_EDIT.equalsIgnoreCase(e.getActionId())) {
            if (e.getReturnData() != null) {
                FormDesigner designer = getView().getControl(getDesignerKey());
                // 选择基础资料，返回用户选择内容
                if (e.getReturnData() instanceof List) {
                    designer.setProperty((List) e.getReturnData());
                }
                // 属性编辑，返回属性设置内容
                else {
                    designer.setProperty((Map<String, Object>) e.getReturnData());
                }
                // 清除临时缓存事件参数
                PropertyEditHelper.clearPropEventParamCache(this.getView());
            }
        }
    }

    public void getPropertyAlias(PropertyEvent e) {
        // Uses the editor's formId to find a converter; when none exists nothing is sent back. The
        // param must contain a form map, or this throws NullPointerException.
        Map<String, Object> openParameter =(Map<String, Object>) e.getParam().get(PARAM_FORM);
        String formId = (String) openParameter.get(FORM_ID);
        IPropertyConverter cv = PropertyConverterFactory.create(formId);
        if (cv != null) {
            cv.setContext(e.getParam().get(PARAM_CONTEXT), e.getItemId());
            cv.setModelType(getPageCache().get(PARAM_MODEL_TYPE));

            Object value = e.getParam().get(PARAM_VALUE);
            Object alias = cv.convert(value);

            Map<String, Object> para = new HashMap<String, Object>();
            para.put(PARAM_ITEM_ID, e.getItemId());
            para.put(PARAM_META_TYPE, e.getMetaType());
            para.put(PARAM_PROPERTY_NAME, e.getPropertName());
            para.put(PARAM_VALUE, value);
            // The designer receives both the raw value and its alias for the same item and
            // property.
            para.put("alias", alias);
            // The event source is cast to FormDesigner and gets the result directly, without using
            // getDesignerKey.
            FormDesigner designer = (FormDesigner)e.getSource();
            designer.setProperty(para);

        }

    }

    public void updatePropsValue(PropertyEvent e) {
        String propertyName = e.getPropertName();
        // The updater is chosen by property name, not form id; no updater means no cascading
        // update.
        IPropertyUpdValue uv = PropertyUpdValueFactory.create(propertyName);
        if (uv != null) {
            uv.setContext(e.getParam().get(PARAM_CONTEXT), e.getItemId());
            uv.setModelType(getPageCache().get(PARAM_MODEL_TYPE));
            // When several designer items are selected, the item id list lets the updater act on
            // all of them.
            if (e.getItemIdList() != null) {
                uv.addItemIdList(e.getItemIdList());
            }

            Object value = e.getParam().get(PARAM_VALUE);
            uv.updatePropsValue(value, this.getView());
        }
    }

    protected void deleteRefField(PropertyEvent e){

    }


    /**
     * 预览功能逻辑
     */
    protected void preview(String formId,String modelType){
        // A blank formId does nothing. modelType must not be null, because startsWith is called on
        // it.
        if(StringUtils.isNotBlank(formId)){
            Map<String, Object> para = new HashMap<String, Object>();
            // 如果是移动端，使用之前预置的移动端临时模型（占位）
            String tempNumber = formId;
            // For example, a modelType beginning with "Mob" opens bos_mobilepreview in a new
            // window and passes the real formId as number; any other type opens formId itself
            // modally.
            if(modelType.startsWith(PREFIX_MOB)){
                tempNumber = BOS_MOBILEPREVIEW;
            }
            para.put(FORM_ID,tempNumber);
            FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
            if(modelType.startsWith(PREFIX_MOB)){
                showParameter.setCustomParam("number", formId);
                showParameter.setCustomParam("modelType", modelType);
                showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
                showParameter.setClientParam("preview", "true");
            }else{
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
            }
            // The preview gets the language chosen through switchPreviewLang, or the request
            // language when none was chosen.
            showParameter.setCustomParam("formConfigShowLang",getPreviewLang());
            getView().showForm(showParameter);
        }
    }



    /**
     * 继承属性处理
     */
    protected Map<String, Object> fillBackInheritProperty(Map<String, Object> originMeta, Map<String, Object> needFillMeta) {
        // Copies each Inherit flag from originMeta onto the item with the same Id in needFillMeta,
        // changing needFillMeta in place. For example, origin Items [{Id a, Inherit true}] with
        // target [{Id a},{Id b}] sets a to true and leaves b as it was.
        if (null == originMeta || originMeta.isEmpty() || null == needFillMeta || needFillMeta.isEmpty()) {
            return needFillMeta;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>> )needFillMeta.get("Items");
        if (null == items) {
            return needFillMeta;
        }
        Map<String, Boolean> inheritMap = getInheritMap(originMeta);
        for (Map<String, Object> item : items) {
            String id = (String)item.get("Id");
            if(StringUtils.isNotBlank(id) && inheritMap.containsKey(id)) {
                item.put("Inherit",inheritMap.get(id));
            }
        }
        return needFillMeta;
    }


    /**
     * 设计器页面状态cache
     */
    protected void switchPreviewLang(String lang) {
        // A blank language is ignored, so the previous choice stays in page cache.
        if(StringUtils.isNotBlank(lang)){
            this.getPageCache().put(PREVIEWLANG,lang);
        }
    }
    private static final String PREVIEWLANG = "preview_lang";
    protected String getPreviewLang() {
        Object lang = this.getPageCache().get(PREVIEWLANG);
        return lang == null ? RequestContext.get().getLang().toString() : lang.toString();
    }

    private Map<String, Boolean> getInheritMap(Map<String, Object> meta) {
        Map<String, Boolean> inheritMap = new HashMap<>();
        if(null == meta || meta.isEmpty()){
            return inheritMap;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>> )meta.get("Items");
        if(null == items || items.isEmpty()){
            return inheritMap;
        }
        // Items without an Inherit value are skipped and so never overwrite a target flag. If Ids
        // repeat, the last item wins, and a non-Boolean Inherit throws ClassCastException.
        items.stream().forEach(item ->{
            String id = (String) item.get("Id");
            Boolean inherit = (Boolean) item.get("Inherit");
            if(StringUtils.isNotBlank(id) && null != inherit){
                inheritMap.put(id,inherit);
            }
        });
        return inheritMap;
    }
}
