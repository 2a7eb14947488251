/*
 * Runs a dialog that creates a new form from a template form. The opener passes the terminal type,
 * app, function group, model type, template number and cloud id as custom params.
 * afterCreateNewData fills in and locks the fields from those params. The function group is picked
 * in a modal child form whose close callback fills the field; changing the app may also set a
 * default group. The OK button runs confirm, which validates the input, loads the template's form
 * metadata by number, builds a new page or copies the mobile form, then returnData hands the new
 * ids to the parent and closes. The page cache holds the function-group id, while the fungroup
 * model field holds only its display name.
 */
package kd.bos.newdevportal.page;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.dcs.DCSApiHandleUtil;
import kd.bos.designer.dcs.plugin.DCSFormCreatePluginProxy;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.devportal.util.PageBuilder;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.devportal.EnvTypeHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 从模板新建页面
 */
public class ThroughBusinessTemplateCreatePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String BTN_OK = "ok";
    private static final String BTN_LAST = "last";
    private static final String ID = "id";
    private static final String APP = "app";
    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String FUN_GROUP = "fungroup";
    private static final String MODEL_TYPE = "modeltype";
    private static final String PC_OR_MOBILE = "pcOrMobile";
    private static final String BTN_MOBILE = "mobile";
    private static final String BIZ_APP_ID = "bizAppId";
    private static final String BIZ_UNIT_ID = "bizUnitId";
    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    private static final String FUN_GROUP_INFO_CALL_BACK = "funGroupInfoCallBack";
    /**
     * Page cache key for the chosen function-group id. Every path that sets the fungroup display
     * name also writes this key, and confirm reads the id from here.
     */
    private static final String KEY_BIZ_FUN_UNIT_ID = "bizFunUnitId";

    @Override
    public void registerListener(EventObject evt) {
        // The fungroup field is handled as a click target, not an F7, so clicking it opens the
        // group picker through click.
        addClickListeners(BTN_OK, FUN_GROUP, BTN_LAST);
        BasedataEdit app = this.getControl(APP);
        // Registers this plugin for the app field's F7, so that beforeF7Select can narrow the list
        // of apps.
        app.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String terminalType = (String) parameter.getCustomParam(PC_OR_MOBILE);
        // On mobile, shows the panel with the create-mode radio and selects "2", which confirm
        // treats as copying the template's mobile form.
        if (BTN_MOBILE.equals(terminalType)) {
            this.getView().setVisible(Boolean.TRUE, "operateflexpanel");
            this.getModel().setValue("radiogroupfield", "2");
        }

        String bizAppId = (String) parameter.getCustomParam(APP);
        // A preset app is locked so that it cannot drift away from the function group passed in
        // the same params.
        if (bizAppId != null) {
            this.getModel().setValue(APP, bizAppId);
            this.getView().setEnable(Boolean.FALSE, APP);
        }

        String bizUnitId = (String) parameter.getCustomParam(FUN_GROUP);
        // The group id goes to the cache and its display name to the model, and the name is looked
        // up within the app passed in the same params.
        if (bizUnitId != null) {
            this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, bizUnitId);
            String bizUnitName = DevportalUtil.getBizUnitNameById(bizAppId, bizUnitId);
            this.getModel().setValue(FUN_GROUP, bizUnitName);
        }
    }

    /**
     * 获取功能分组
     */
    private void getFunctionUnit(String bizAppId) {
        // Opens the group picker modally, limited to one app. Its result comes back through
        // closedCallBack under FUN_GROUP_INFO_CALL_BACK.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devpn_fungroup");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam(APP, bizAppId);
        parameter.setCloseCallBack(new CloseCallBack(this, FUN_GROUP_INFO_CALL_BACK));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Closing the picker without choosing returns null, so the current group stays as it was.
        if (event.getReturnData() == null) {
            return;
        }
        String actionId = event.getActionId();
        if (FUN_GROUP_INFO_CALL_BACK.equals(actionId)) {
            Map<String, Object> data = (Map<String, Object>) event.getReturnData();
            // The picker returns a map under selectFunUnit that holds id and name.
            Map<String, Object> dataMap = (Map<String, Object>) data.get("selectFunUnit");
            String unitId = (String) dataMap.get(ID);
            String unitName = (String) dataMap.get(NAME);
            this.getModel().setValue(FUN_GROUP, unitName);
            this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, unitId);
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_OK.equals(key)) {
            this.confirm();
        } else if (FUN_GROUP.equals(key)) {
            // The group list depends on the app, so the picker opens only after an app is chosen.
            DynamicObject appInfo = (DynamicObject) this.getModel().getValue(APP);
            if (appInfo == null) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择所属应用。", "ThroughBusinessTemplateCreatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            } else {
                String bizAppId = (String) appInfo.get(ID);
                getFunctionUnit(bizAppId);
            }
        } else if (BTN_LAST.equals(key)) {
            // Sends the plain string "last" instead of a result map, so the parent can tell going
            // back apart from a created page.
            this.getView().returnDataToParent(BTN_LAST);
            this.getView().close();
        }
    }

    protected void confirm() {
        // Stops creation while the current tenant is deploying.
        if (EnvTypeHelper.isCurrentTenantDeploying()) {
            String msg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。", "ThroughBusinessTemplateCreatePlugin_1",
                    BOS_DEVPORTAL_NEW_PLUGIN);
            this.getView().showErrorNotification(msg);
            return;
        }
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String modelType = (String) parameter.getCustomParam(MODEL_TYPE);
        String templateNumber = (String) parameter.getCustomParam("templateNumber");
        // The id comes from the cache, but the check below tests only the display name in the
        // model.
        String bizUnitId = this.getView().getPageCache().get(KEY_BIZ_FUN_UNIT_ID);
        DynamicObject appInfo = (DynamicObject) this.getModel().getValue(APP);
        String value = (String) this.getModel().getValue(FUN_GROUP);
        if (appInfo == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择所属应用。", "ThroughBusinessTemplateCreatePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        if (StringUtils.isBlank(value)) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请先选择功能分组。", "ThroughBusinessTemplateCreatePlugin_2", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        ILocaleString name = (ILocaleString) this.getModel().getValue(NAME);
        String number = (String) this.getModel().getValue(NUMBER);
        // A non-blank builder holds the validation errors for the number and name, and they are
        // shown as one tip.
        StringBuilder errorMsg = PageBuilder.validateNameAndNumber(number, name, false);
        if (StringUtils.isNotBlank(errorMsg)) {
            this.getView().showTipNotification(errorMsg.toString());
            return;
        }
        // DCS mode needs both a supported form id and DCS enabled. In that mode the number is
        // checked for check-in before anything is created, and the same flag decides the check-in
        // after creation.
        boolean dcsMode = DCSApiHandleUtil.isDcsSupportedForm(this.getView().getFormShowParameter().getFormId())
                && DCSApiHandleUtil.checkDcsEnable();
        if (dcsMode) {
            boolean canCheckIn = DCSFormCreatePluginProxy.proxy(this).canCheckInDcsAndShowTips(number,
                    appInfo.getString(ID));
            if (!canCheckIn) {
                return;
            }
        }
        Map<String, Object> map = new HashMap<>();
        String bizAppId = appInfo.getString(ID);
        // Under id this map carries the new form number, not a database id.
        map.put(ID, number);
        map.put(NAME, name);
        map.put("modelType", modelType);
        map.put("bizappid", appInfo.getString(ID));
        map.put("bizunitid", bizUnitId);

        Map<String, Object> message;
        QFilter[] filters = { new QFilter(NUMBER, "=", templateNumber) };
        // The template is found by the templateNumber param, reading through the cache. If it is
        // missing, the dialog stops with a tip.
        DynamicObject templateFormObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id, number, type", filters);
        if (templateFormObject == null) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("模板表单不存在，请联系管理员查看。", "ThroughBusinessTemplateCreatePlugin_3", BOS_DEVPORTAL_NEW_PLUGIN));
            return;
        }
        String templateFormId = templateFormObject.getString(ID);
        map.put("parentId", templateFormId);
        // Only when the template's metadata type is "2" is devType "2" added to the map; other
        // types leave it unset.
        if ("2".equals(templateFormObject.get(TYPE).toString())) {
            map.put("devType", "2");
        }

        String terminalType = (String) this.getView().getFormShowParameter().getCustomParam(PC_OR_MOBILE);
        String createModeRadio = (String) this.getModel().getValue("radiogroupfield");

        // PC always builds a new page from the map. On mobile the radio decides: "1" builds a new
        // page, "2" copies the template's mobile form, and any other value stops with a tip.
        if (BTN_MOBILE.equals(terminalType)) {
            if ("1".equals(createModeRadio)) {
                message = DevportalUtil.buildNewPage(map, bizAppId, bizUnitId, this.getView(), false);
                returnData(message, bizUnitId, bizAppId);
            } else if ("2".equals(createModeRadio)) {
                // Only the name's current-locale value is copied into a new LocaleString for the
                // copied form.
                LocaleString formName = new LocaleString(name.getLocaleValue());
                message = DevportalUtil.copyMobleForm(templateFormId, bizAppId, bizUnitId, number, formName);
                returnData(message, bizUnitId, bizAppId);
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请选择需要创建的方式。", "ThroughBusinessTemplateCreatePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN));
                return;
            }
        } else {
            message = DevportalUtil.buildNewPage(map, bizAppId, bizUnitId, this.getView(), false);
            returnData(message, bizUnitId, bizAppId);
        }
        // Check-in runs only when success is exactly Boolean.TRUE. It uses the formid of the new
        // form and the same number and app.
        if (dcsMode) {
            boolean success = Boolean.TRUE.equals(message.get("success"));
            if (success) {
                String formId = (String) message.get("formid");
                DCSFormCreatePluginProxy.proxy(this).checkInNewForm(formId, number, appInfo.getString(ID));
            }
        }
    }

    private void returnData(Map<String, Object> message, String bizUnitId, String bizAppId) {
        // A blank or missing success entry counts as failure; otherwise it is read as a Boolean.
        boolean isSuccess = StringUtils.isBlank(message.get("success")) ? false
                : (Boolean) message.get("success");
        if (!StringUtils.isNotBlank(message)) {
            return;
        }
        // On failure, checkresult is shown as a tip when present, and the dialog stays open so the
        // user can try again.
        String checkResult = (String) message.get("checkresult");
        if (!isSuccess) {
            if (StringUtils.isNotBlank(checkResult)) {
                this.getView().showTipNotification(checkResult);
            }
            return;
        }
        String formId = (String) message.get("formid");
        // On success the parent gets the group id, the new page's form id and the app id, and then
        // the dialog closes.
        Map<String, Object> returnData = new HashMap<>(2);
        returnData.put(BIZ_UNIT_ID, bizUnitId);
        returnData.put("bizPageId", formId);
        returnData.put(BIZ_APP_ID, bizAppId);
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if (NUMBER.equals(property)) {
            String number = (String) e.getChangeSet()[0].getNewValue();
            // The typed number goes through DevportalUtil.autoIsvNumber. It is written back
            // between beginInit and endInit so the write does not raise propertyChanged again and
            // loop.
            number = DevportalUtil.autoIsvNumber(number);
            this.getModel().beginInit();
            this.getModel().setValue(NUMBER, number);
            this.getModel().endInit();
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        // Reads the first change-set entry before checking the field name, so it assumes every
        // change carries at least one entry.
        Object appId = e.getChangeSet()[0].getNewValue();
        if (APP.equals(fieldKey) && appId != null) {
            // The new app value may arrive as a DynamicObject or as a bare id, and both become the
            // id string.
            if (appId instanceof DynamicObject) {
                appId = ((DynamicObject) appId).get(ID);
            }
            // A group of the previous app does not belong to the new one.
            this.getView().getPageCache().remove(KEY_BIZ_FUN_UNIT_ID);
            this.getModel().setValue(FUN_GROUP, null);
            JSONArray array = DevportalUtil.getUnitListData((String) appId);
            if (array.isEmpty()) {
                return;
            }
            // Scans the new app's groups for one named as the localized "首页" text. A match caches
            // its id and shows its name. There is no break, so the last match wins, and with no
            // match no group is chosen.
            for (int i = 0; i < array.size(); i++) {
                if (ResManager.loadKDString("首页", "ThroughBusinessTemplateCreatePlugin_5", BOS_DEVPORTAL_NEW_PLUGIN)
                        .equals(((Map) array.get(i)).get(NAME))) {
                    this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, (String) ((Map) array.get(i)).get(ID));
                    this.getModel().setValue(FUN_GROUP,
                            ResManager.loadKDString("首页", "ThroughBusinessTemplateCreatePlugin_5", BOS_DEVPORTAL_NEW_PLUGIN));
                }
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String currentIsv = ISVService.getISVInfo().getId();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String cloudId = (String) showParameter.getCustomParam("cloudId");
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // Limits the app F7 to the cloud from the cloudId param and to the current ISV.
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("bizcloud", "=", cloudId));
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("isv", "=", currentIsv));
        // Shows the list through the bos_listf7 form in lookup mode.
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setLookUp(true);
    }

}
