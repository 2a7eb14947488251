/*
 * Lets the user pick an existing business object to inherit from and then opens the next step of
 * the wizard. refreshEntryGrid fills the "entryentity" grid with eligible candidates, a hyperlink
 * in a row opens that object in its designer, and the "next" button opens a modal follow-up form.
 * "next" first checks the selected row in the grid and the isinherit flag of its bos_formmeta
 * record. When that modal closes, closedCallBack passes the created page's ids back to the parent
 * form and closes this one. The title and caption text depend on the "pageType" and "newType"
 * custom parameters of the form show parameter.
 */
package kd.bos.newdevportal.page;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.newdevportal.app.my.PageType;
import kd.bos.newdevportal.util.GotoDesignerUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizInheritGuidePlugin extends AbstractGuidPlugin implements SearchEnterListener, HyperLinkClickListener, TreeNodeClickListener {

    private static final String APP = "app";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String NEXT = "next";
    private static final String NUMBER = "number";
    private static final String ISV = "isv";

    private static final String TITLE = "title";
    private static final String FORM_ID = "formid";   //主页面标识
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_MODEL_TYPE = "modeltype";
    private static final String KEY_PAGE_TYPE = "pageType";
    private static final String ENTRY_ENTITY = "entryentity";
    private static final String INHERIT_BUSINESS_OBJECT = "inheritBusinessObject_callBack";
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String MODELTYPE = "modeltype";
    private static final String ISINHERIT = "isinherit";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Row hyperlinks go to hyperLinkClick and the NEXT button goes to click; without these
        // registrations neither handler fires.
        EntryGrid grid = this.getView().getControl(ENTRY_ENTITY);
        grid.addHyperClickListener(this);
        this.addClickListeners(NEXT);
    }


    /**
     * The title label gets the same pageType-dependent caption that next() later passes to the
     * follow-up form.
     */
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String title = getCaption();
        Label inherit = this.getView().getControl(TITLE);
        inherit.setText(title);
    }

    /**
     * Rebuilds the grid rows from values: existing rows are always cleared first, so null or empty
     * input leaves an empty, refreshed grid; only kept values get rows, numbered by seq from 1.
     */
    protected void refreshEntryGrid(List<DynamicObject> values) {
        String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizAppId");
        String pageType = (String) this.getView().getFormShowParameter().getCustomParam("pageType");
        IDataModel model = this.getModel();
        this.getModel().getDataEntity(true);
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        rows.clear();
        if (values == null || values.isEmpty()) {
            this.getView().updateView("entryentity");
            return;
        }
        List<DynamicObject> enableList = new ArrayList<>(7);
        Iterator<DynamicObject> iterator = values.iterator();
        while (iterator.hasNext()) {
            DynamicObject val = iterator.next();
            String type = val.getString("type");
            String masterId = val.getString("masterid");
            // A value is kept only when its type is blank or "0" and it has no masterid; for
            // example type "0" with masterid "abc" is dropped, and so is type "1" with a blank
            // masterid.
            if (((StringUtils.isBlank(type) || type.equals("0"))) && StringUtils.isBlank(masterId)) {
                enableList.add(val);
            }
        }
        EntryType entryType = (EntryType) model.getDataEntityType().getAllEntities().get("entryentity");
        int seq = 1;
        for (DynamicObject val : enableList) {
            DynamicObject row = new DynamicObject(entryType);
            DynamicObject entity = (DynamicObject) val.get("basedatafield");
            // With no basedatafield the row's formid is the empty string rather than null.
            String entityId = entity == null ? "" : entity.getPkValue().toString();
            row.set("seq", seq);
            row.set("number", val.get("number"));
            row.set("name", val.get("name").toString());
            String type = (String) val.get("modeltype");
            // For pageType "5" the type column shows the localized form-plus-list label and the
            // real model type goes to layouttype; next() reverses this by comparing type with the
            // same label.
            if (StringUtils.equals("5", pageType)) {
                row.set("type", ResManager.loadKDString("表单+列表", "BizInheritGuidePlugin_0", "bos-devportal-new-plugin"));
                row.set("layouttype", type);
            } else {
                row.set("type", type);
            }
            // The terminal is derived from the raw model type in both branches, so pageType "5"
            // rows still get "pc" or "mobile".
            row.set("terminal", getTerminalByModelType(type));
            row.set("isv", val.get("isv"));
            row.set("app", bizAppId);
            row.set("formid", entityId);
            row.set("id", val.getString("id"));
            rows.add(row);
            seq++;
        }
        this.getView().updateView("entryentity");
    }

    /**
     * Blank input returns "", the four mobile model types return "mobile", and every other
     * non-blank value returns "pc"; for example "BillFormModel" gives "pc".
     */
    private String getTerminalByModelType(String modelType) {
        String terminal = "";
        if (StringUtils.isBlank(modelType)) {
            return terminal;
        }
        if ("MobileFormModel".equals(modelType) || "MobileBillFormModel".equals(modelType) || "MobUserGuideFormModel".equals(modelType) || "MobileListModel".equals(modelType)) {
            terminal = "mobile";
        } else {
            terminal = "pc";
        }
        return terminal;
    }

    /**
     * Opens the designer for the clicked row's id column, not its formid; a blank pageType
     * parameter falls back to PageType.EntityObject.
     */
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int index = evt.getRowIndex();
        String formId = (String) this.getModel().getValue("id", index);
        String pageType = (String) this.getView().getFormShowParameter().getCustomParam("pageType");
        pageType = StringUtils.isBlank(pageType) ? PageType.EntityObject.getValue() : pageType;
        GotoDesignerUtils.gotoDesigner(pageType, this.getView(), formId);
    }

    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (NEXT.equals(key)) {
            this.next();
        }

    }

    /**
     * Proceeds only when the grid has rows and at least one is selected, but it reads the model's
     * current row index rather than selRows, so both must point at the same row.
     */
    private void next() {
        int rowCount = this.getModel().getEntryRowCount("entryentity");
        EntryGrid grid = this.getView().getControl("entryentity");
        int[] selRows = grid.getSelectRows();
        if (rowCount != 0 && selRows != null && selRows.length >= 1) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            String name = (String)this.getModel().getValue("name", rowIndex);
            String number = (String)this.getModel().getValue("number", rowIndex);
            String formId = (String)this.getModel().getValue("formid", rowIndex); //动态表单ID
            String id = (String) this.getModel().getValue("id", rowIndex);  //单据ID
            String modeltype = (String)this.getModel().getValue("type", rowIndex); //元数据模型
            //是否是表单+列表
            if (ResManager.loadKDString("表单+列表", "BizInheritGuidePlugin_0", "bos-devportal-new-plugin").equals(modeltype)) {
                modeltype = (String) this.getModel().getValue("layouttype", rowIndex);
            }
            // 判断是否能被继承
            String selectFields = ISINHERIT + "," + MODELTYPE;
            // Reads only isinherit and modeltype of the bos_formmeta record keyed by the row id;
            // if no record is found, the object is treated as inheritable.
            DynamicObject parent = BusinessDataServiceHelper.loadSingleFromCache(id, BOS_FORMMETA, selectFields);
            boolean isInherit = true;
            if(parent != null){
                isInherit = parent.getBoolean("isinherit");
            }

            if (!isInherit) {
                this.getView().showTipNotification(ResManager.loadKDString("本页面不允许被继承。", "BizInheritGuidePlugin_2", "bos-devportal-new-plugin"));
                return;
            }
            // A "PCLayout" type is replaced by the record's own model type, but only when the
            // record was loaded.
            if ("PCLayout".equals(modeltype) && parent != null) {
                modeltype = parent.getString("modeltype");
            }
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(this.getNextFormId());
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("formid", formId);              //动态表单ID
            showParameter.setCustomParam("parentId", id); //父表单的单据ID
            // The app comes from getCurrNodeId rather than from the bizAppId parameter used when
            // filling the grid.
            showParameter.setCustomParam("app", this.getCurrNodeId());
            showParameter.setCustomParam("number", number);
            showParameter.setCustomParam("name", name);
            showParameter.setCustomParam("modeltype", modeltype);
            showParameter.setCaption(this.getCaption());
            showParameter.setCustomParam("layoutCreationMethod", this.getView().getFormShowParameter().getCustomParam("newType"));
            showParameter.setCustomParam("bizUnitId", this.getView().getFormShowParameter().getCustomParam("fungroup"));
            showParameter.setCustomParam("pageType", this.getView().getFormShowParameter().getCustomParam("pageType"));
            // closedCallBack matches this action id; a different id would make the returned map be
            // ignored.
            final CloseCallBack closeCallBack = new CloseCallBack(this, INHERIT_BUSINESS_OBJECT);
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "BizInheritGuidePlugin_1", "bos-devportal-new-plugin"));
        }
    }


    /**
     * Protected so a subclass can open a different follow-up form with the same parameters.
     */
    protected String getNextFormId() {
        return "bos_devpn_inheritbusobj2";
    }

    /**
     * A map return for the inherit action with success true sends bizUnitId, bizPageId and
     * bizAppId to the parent and closes. Success false shows the returned message and keeps the
     * form open. A map without a success key does nothing. Null return data, as when the child is
     * closed without returning anything, closes this form too. Any other return type is ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        Object data = event.getReturnData();
        if (data instanceof Map) {
            String actionId = event.getActionId();
            if (INHERIT_BUSINESS_OBJECT.equals(actionId)) {
                Map<String, Object> map = (Map) event.getReturnData();
                if (map != null && map.get(KEY_SUCCESS) != null) {
                    if ((Boolean) map.get(KEY_SUCCESS)) {
                        String formId = (String) map.get("bizpageid");
                        String bizUnitId = (String)map.get("bizunitid");
                        String bizAppId = (String)map.get("bizappid");
                        Map<String, Object> returnData = new HashMap<>(3);
                        returnData.put("bizUnitId", bizUnitId);
                        returnData.put("bizPageId", formId);
                        returnData.put("bizAppId", bizAppId);
                        this.getView().returnDataToParent(returnData);
                        this.getView().close();
                    } else {
                        this.getView().showErrorNotification(map.get(KEY_MESSAGE).toString());
                    }
                }
            }
        } else if (data == null) {
            this.getView().close();
        }

    }

    /**
     * Blank, unknown or "4" page types keep the default business-object caption; "5" delegates to
     * getContent. The isNotBlank guard also keeps null away from the string switch.
     */
    private String getCaption() {
        String pageType = (String) this.getView().getFormShowParameter().getCustomParam("pageType");
        String content = ResManager.loadKDString("继承业务对象", "BizInheritGuidePlugin_3", "bos-devportal-new-plugin");
        if (StringUtils.isNotBlank(pageType)) {
            switch(pageType) {
                case "0":
                    content = ResManager.loadKDString("继承业务对象", "BizInheritGuidePlugin_3", "bos-devportal-new-plugin");
                    break;
                case "1":
                    content = ResManager.loadKDString("继承页面", "BizInheritGuidePlugin_4", "bos-devportal-new-plugin");
                    break;
                case "2":
                    content = ResManager.loadKDString("继承报表", "BizInheritGuidePlugin_5", "bos-devportal-new-plugin");
                    break;
                case "3":
                    content = ResManager.loadKDString("继承参数", "BizInheritGuidePlugin_6", "bos-devportal-new-plugin");
                    break;
                case "4":
                // Case "4" falls into default, and "5" comes after it as the last label, so it
                // needs no break.
                default:
                    break;
                case "5":
                    content = this.getContent();
            }
        }

        return content;
    }

    /**
     * A newType of "2" gives the copy-layout caption; any other value, including null, gives the
     * inherit-layout caption.
     */
    private String getContent() {
        String content = ResManager.loadKDString("继承布局", "BizInheritGuidePlugin_7", "bos-devportal-new-plugin");
        String newType = (String)this.getView().getFormShowParameter().getCustomParam("newType");
        if ("2".equals(newType)) {
            content = ResManager.loadKDString("复制布局", "BizInheritGuidePlugin_8", "bos-devportal-new-plugin");
        }

        return content;
    }

    /**
     * Tells the base class which entry the candidate rows live in; it must match the ENTRY_ENTITY
     * key used throughout this class.
     */
    @Override
    protected String getEntryEntityKey() {
        return ENTRY_ENTITY;
    }

    @Override
    protected boolean isExt() {
        return false;
    }
}
