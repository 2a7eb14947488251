/*
 * Drives the second step of creating a development page from a template. It shows the template
 * passed in by the previous step, lets the user pick an owning app and a function group, checks
 * the name and number, and then builds or copies the new form. The chosen group id lives in the
 * page cache under bizFunUnitId; afterCreateNewData, the group picker callback and the app change
 * handler write it, and only confirm reads it. The app F7 list is narrowed in beforeF7Select to
 * apps of the current ISV. When version control is on for this form, the number is checked before
 * creation and the new form is checked in after a successful build.
 */
package kd.bos.newdevportal.page;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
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
import kd.bos.entity.devportal.AppFunctionPacketElement;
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
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 引用模板创页面
 */
public class ByPublicTemplateCreateNextPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	private static final String BTN_OK = "ok";
	private static final String BTN_LAST = "last";
	private static final String ID = "id";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	protected static final String APP = "app";
	private static final String TYPE = "type";
	/**
	 * Serves both as a click key and as the pcOrMobile custom param value that switches the page
	 * into mobile mode.
	 */
	private static final String BTN_MOBILE = "mobile";
	/**
	 * Shared by the form meta type check and the radio group option that copies the mobile
	 * template.
	 */
	private static final String TWO = "2";
	private static final String MODEL_TYPE = "modelType";
	private static final String PC_OR_MOBILE = "pcOrMobile";
	private static final String FUN_GROUP = "fungroup";
	private static final String BLANK_PAGE = "blankPage";
	/**
	 * A non-blank value under this key in a build result means the ISV check failed, so the view
	 * is neither returned nor closed.
	 */
	private static final String ISV_CHECK_RESULT = "isvcheckresult";
	/**
	 * Page cache key for the chosen function group id; the fungroup model field only holds the
	 * display name.
	 */
	private static final String KEY_BIZ_FUN_UNIT_ID = "bizFunUnitId";
	private static final String FUN_GROUP_INFO_CALL_BACK = "funGroupInfoCallBack";
	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

	/**
	 * Registers the button clicks and hooks this plugin onto the app field, so beforeF7Select runs
	 * before the app list opens.
	 */
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(BTN_OK, FUN_GROUP, BTN_LAST, BTN_MOBILE);
		BasedataEdit app = this.getControl(APP);
		app.addBeforeF7SelectListener(this);
	}

	/**
	 * Fills the form from custom params sent by the previous step: template image, type name and
	 * id, terminal type, and an optional preset app and function group.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter parameter = this.getView().getFormShowParameter();

		String imageKey = (String) parameter.getCustomParam("imageKey");
		String typeName = (String) parameter.getCustomParam("type");
		String typeNumber = (String) parameter.getCustomParam("id");
		String terminalType = (String) parameter.getCustomParam(PC_OR_MOBILE);
		// In mobile mode the operate panel is shown and the radio group defaults to 2, which
		// confirm treats as copying the mobile template.
		if (BTN_MOBILE.equals(terminalType)) {
			// RadioGroup设置值
			this.getView().setVisible(Boolean.TRUE, "operateflexpanel");
			this.getModel().setValue("radiogroupfield", "2");
		}
		IImage image = this.getControl("imageap");
		image.setUrl(imageKey);
		this.getModel().setValue("typename", typeName);
		this.getModel().setValue("typenumber", typeNumber);

		String app = (String) parameter.getCustomParam(APP);
		// 请求参数中应用ID,获取基本信息应用ID
		String unit = (String) parameter.getCustomParam(FUN_GROUP);
		// A preset app is locked, so the group cannot end up under a different app.
		if (StringUtils.isNotBlank(app)) {
			this.getModel().setValue(APP, app);
			this.getView().setEnable(Boolean.FALSE, APP);
		}
		// The unit id goes to the page cache for confirm and only its resolved name is shown; an
		// unknown id leaves the field empty.
		if (StringUtils.isNotBlank(unit)) {
			this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, unit);
			String funGroupName = getFunGroupNameById(unit, app);
			this.getModel().setValue(FUN_GROUP, funGroupName);
		}
	}

	/**
	 * Looks up the app's function packet by id and returns an empty string when none is found,
	 * which confirm later treats as no group chosen.
	 */
	private String getFunGroupNameById(String bizUnitId, String bizAppId) {
		AppFunctionPacketElement functionPacket = AppMetaServiceHelper.getFunctionPacketById(bizUnitId, bizAppId, false);
		if (functionPacket == null) {
			return "";
		}
		return functionPacket.getName().getLocaleValue();
	}

	/**
	 * Routes clicks: ok runs confirm, fungroup opens the group picker once an app is set, and last
	 * hands the string last back to the parent and closes.
	 */
	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (BTN_OK.equals(key)) {
			// 确认按钮
			this.confirm();
		} else if (FUN_GROUP.equals(key)) {
			// 功能分组选择
			DynamicObject appInfo = (DynamicObject) this.getModel().getValue(APP);
			// Without an app the picker has nothing to list, so the user is asked to choose one
			// first.
			if (appInfo == null) {
				this.getView().showTipNotification(ResManager.loadKDString("请先选择所属应用。",
						"ByPublicTemplateCreateNextPlugin_7", BOS_DEVPORTAL_NEW_PLUGIN));
			} else {
				String bizAppId = (String) appInfo.get(ID);
				this.getFunctionUnit(bizAppId);
			}
		} else if (BTN_LAST.equals(key)) {
			this.getView().returnDataToParent(BTN_LAST);
			this.getView().close();
		}
	}

	// 确认按钮
	private void confirm() {
		// The guards run in order: tenant deployment, then name and number, then app and group
		// presence, then the version control check. Each failure shows a notice and returns before
		// anything is built.
		if (EnvTypeHelper.isCurrentTenantDeploying()) {
			String msg = ResManager.loadKDString("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。",
					"ByPublicTemplateCreateNextPlugin_6", BOS_DEVPORTAL_NEW_PLUGIN);
			getView().showErrorNotification(msg);
			return;
		}
		ILocaleString name = (ILocaleString) this.getModel().getValue(NAME);
		String number = (String) this.getModel().getValue(NUMBER);

		StringBuilder errorMsg = PageBuilder.validateNameAndNumber(number, name, false);
		// A non-blank builder means validation produced messages, so nothing is created.
		if (StringUtils.isNotBlank(errorMsg)) {
			this.getView().showTipNotification(errorMsg.toString());
			return;
		}
		// 获取所属功能分组
		String bizUnitId = this.getView().getPageCache().get(KEY_BIZ_FUN_UNIT_ID);
		DynamicObject appInfo = (DynamicObject) this.getModel().getValue(APP);
		String value = (String) this.getModel().getValue(FUN_GROUP);
		if (appInfo == null) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择所属应用。",
					"ByPublicTemplateCreateNextPlugin_7", BOS_DEVPORTAL_NEW_PLUGIN));
			return;
		}
		if (StringUtils.isBlank(value)) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择功能分组。",
					"ByPublicTemplateCreateNextPlugin_8", BOS_DEVPORTAL_NEW_PLUGIN));
			return;
		}
		String bizAppId = (String) appInfo.get(ID);

		//增加版本控制.引用模板复制失败检查，不要丢了checkin-----start------
        boolean dcsMode=DCSApiHandleUtil.isDcsSupportedForm(getView().getFormShowParameter().getFormId()) && DCSApiHandleUtil.checkDcsEnable();
        // Version control applies only when this form supports it and it is enabled. The number
        // must then pass the check-in test under the chosen app; that call shows its own tips on
        // failure.
        if(dcsMode){
            boolean canCheckIn=DCSFormCreatePluginProxy.proxy(this).canCheckInDcsAndShowTips(number,appInfo.getString(ID));
            if(!canCheckIn){
                return;
            }

        }
		//增加版本控制.引用模板复制失败检查，不要丢了checkin-----end------

		String modelType = (String) this.getView().getFormShowParameter().getCustomParam("modeltype");
		// Parameters for the page builder: the model type from the modeltype custom param, the
		// number as id, the localized name, and the owning app and group ids.
		Map<String, Object> map=new HashMap<>(6);
		map.put(MODEL_TYPE, modelType);
		map.put(ID, number);
		map.put(NAME, name);
		map.put("bizappid", bizAppId);
		map.put("bizunitid", bizUnitId);
		// 从前面一页获取到的前一页面的模版ID
		String pageTempId = (String) this.getView().getFormShowParameter().getCustomParam(ID);
		// 新建的页面模版ID，为空时自动
		if (StringUtils.isNotBlank(pageTempId) && BLANK_PAGE.equals(pageTempId) || "".equals(pageTempId)) {
			// The blank page id or an empty template id means no template. A fresh page is built
			// from the map alone and returned to the parent only when the ISV check passed. This
			// branch always returns, so the template lookup below is skipped.
			Map<String, Object> message = DevportalUtil.buildNewPage(map, bizAppId, bizUnitId, this.getView(), false);
			if (StringUtils.isNotBlank(message) && StringUtils.isBlank(message.get(ISV_CHECK_RESULT))) {
				String formId = (String) message.get("formid");
				Map<String, Object> returnData = new HashMap<>(2);
				returnData.put("bizUnitId", bizUnitId);
				returnData.put("bizPageId", formId);
				returnData.put("bizAppId", bizAppId);
				this.getView().returnDataToParent(returnData);
				this.getView().close();
			}
            // Check-in runs only after a build that reports success, using the new form id with
            // the same number and app checked earlier.
            if(dcsMode && message.get("success")!=null && (boolean)message.get("success")){
                //---增加版本控制。--start----
                String formId = (String) message.get("formid");
                DCSFormCreatePluginProxy.proxy(this).checkInNewForm(formId,number,appInfo.getString(ID));
                //---增加版本控制。--end----
            }
			return;
		}

		// Otherwise the template id is matched against form meta numbers to find the template
		// form.
		QFilter[] filters = { new QFilter(NUMBER, "=", pageTempId) };

		DynamicObject templateFormObject = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id, number, type", filters);

		// A missing template stops here with a notice, so no page is built without a parent.
		if (templateFormObject == null) {
			this.getView().showTipNotification(ResManager.loadKDString("模板表单不存在，请联系管理员查看。",
					"ByPublicTemplateCreateNextPlugin_10",BOS_DEVPORTAL_NEW_PLUGIN));
			return;
		}
		String templateFormId = templateFormObject.getString(ID);

		// The template's id becomes parentId so the new page is built on it; a template whose meta
		// type is 2 also passes devType 2.
		map.put("parentId", templateFormId);
        if (TWO.equals(templateFormObject.get(TYPE).toString())) {
			map.put("devType", TWO);
		}

		String terminalType = (String) this.getView().getFormShowParameter().getCustomParam(PC_OR_MOBILE);
		String createModeRadio = (String) this.getModel().getValue("radiogroupfield");

		// Starts empty, so the check-in test below finds no success when neither create mode was
		// chosen.
		Map<String, Object> message = Collections.emptyMap();
		// Mobile mode picks by radio value. With 1 it builds from the template as the PC path
		// does; with 2 it copies the mobile template form under the new number; with anything else
		// it asks the user to choose.
		if (BTN_MOBILE.equals(terminalType)) {
			if ("1".equals(createModeRadio)) {
				message = DevportalUtil.buildNewPage(map, bizAppId, bizUnitId, this.getView(), false);
				this.returnData(message, bizUnitId, bizAppId);
			} else if (TWO.equals(createModeRadio)) {
				// Only the current-locale text of the name is carried into the copy.
				LocaleString formName = new LocaleString(name.getLocaleValue());
				message = DevportalUtil.copyMobleForm(templateFormId, bizAppId, bizUnitId, number, formName);
				this.returnData(message, bizUnitId, bizAppId);
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("请选择需要创建的方式。",
						"ByPublicTemplateCreateNextPlugin_0",BOS_DEVPORTAL_NEW_PLUGIN));
			}
		} else {
			message = DevportalUtil.buildNewPage(map, bizAppId, bizUnitId, this.getView(), false);
			this.returnData(message, bizUnitId, bizAppId);
		}
        // The same check-in step as the blank page path, applied to whichever build ran.
        if(dcsMode && message.get("success")!=null && (boolean)message.get("success")){
            //---增加版本控制。--start----
            String formId = (String) message.get("formid");
            DCSFormCreatePluginProxy.proxy(this).checkInNewForm(formId,number,appInfo.getString(ID));
            //---增加版本控制。--end----
        }
	}

	/**
	 * If checkresult is set, it is shown as a notice and the form stays open. Otherwise the app,
	 * group and new page ids go back to the parent and the view closes, unless the ISV check
	 * result is non-blank.
	 */
	private void returnData(Map<String, Object> message, String bizUnitId, String bizAppId) {
		if (StringUtils.isNotBlank(message)) {
			String checkResult = (String) message.get("checkresult");
			if (StringUtils.isNotBlank(checkResult)) {
				this.getView().showTipNotification(checkResult);
				return;
			}
			if (StringUtils.isBlank(message.get(ISV_CHECK_RESULT))) {
				String formId = (String) message.get("formid");
				Map<String, Object> returnData = new HashMap<>(2);
				returnData.put("bizUnitId", bizUnitId);
				returnData.put("bizPageId", formId);
				returnData.put("bizAppId", bizAppId);
				this.getView().returnDataToParent(returnData);
				this.getView().close();
			}
		}
	}

	/**
	 * Opens the function group picker modally for the given app; its result comes back through
	 * closedCallBack under funGroupInfoCallBack.
	 */
	private void getFunctionUnit(String bizAppId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_fungroup");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCustomParam("app", bizAppId);
		parameter.setCloseCallBack(new CloseCallBack(this, FUN_GROUP_INFO_CALL_BACK));
		this.getView().showForm(parameter);
	}

	/**
	 * Limits the app F7 list to apps whose isv equals the current ISV id, excluding one business
	 * cloud and one app by id. Matching ids are collected from a cached load and added to the
	 * list's own filters as an id-in condition.
	 */
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String currentIsv = ISVService.getISVInfo().getId();
		QFilter qIsv = new QFilter("isv", "=", currentIsv);
		// For this ISV id, apps whose isv is null or a single space also match.
		if ("kingdee".equalsIgnoreCase(currentIsv)) {
			// 可空兼容
			QFilter qIsvNull = new QFilter("isv", "is null", Boolean.TRUE);
			qIsvNull = qIsvNull.or(new QFilter("isv", "=", " "));
			qIsv = qIsv.or(qIsvNull);
		}
		QFilter[] filters = { qIsv, new QFilter("bizcloud", "!=", "2HGKCE94QELW"),
				new QFilter("id", "!=", "2HGKTA7HH43C") };
		List<String> appIdList = new ArrayList<>(10);

		Map<Object, DynamicObject> allApp = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp", "id",
				filters);

		for (DynamicObject bizApp : allApp.values()) {
			String id = bizApp.getString(ID);
			appIdList.add(id);
		}
		ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
		List<QFilter> qFilters = listShowParameter.getListFilterParameter().getQFilters();
		qFilters.add(new QFilter(ID, "in", appIdList));
	}

	/**
	 * A null return, such as closing the picker without choosing, leaves everything unchanged.
	 * Otherwise the selectFunUnit entry supplies the name shown in fungroup and the id cached for
	 * confirm.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		if (event.getReturnData() == null) {
			return;
		}
		String actionId = event.getActionId();
		if (FUN_GROUP_INFO_CALL_BACK.equals(actionId)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> data = (Map<String, Object>) event.getReturnData();
			@SuppressWarnings("unchecked")
			Map<String, Object> dataMap = (Map<String, Object>) data.get("selectFunUnit");
			String unitId = (String) dataMap.get(ID);
			String unitName = (String) dataMap.get(NAME);
			this.getModel().setValue(FUN_GROUP, unitName);
			this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, unitId);
		}
	}

	/**
	 * The new app value may be a DynamicObject or a raw id, and either way its id is used. The
	 * app's function groups are loaded, and any group named with the localized home page text
	 * becomes the default, set in both the cache and the field. If none matches, no group is
	 * chosen, since a group of the previous app does not belong to the new one.
	 */
	@Override
	public void beforePropertyChanged(PropertyChangedArgs e) {
		String fieldKey = e.getProperty().getName();
		Object appId = e.getChangeSet()[0].getNewValue();
		if (appId instanceof DynamicObject) {
			appId = ((DynamicObject) appId).get(ID);
		}
		if (APP.equals(fieldKey) && appId != null) {
			this.getView().getPageCache().remove(KEY_BIZ_FUN_UNIT_ID);
			this.getModel().setValue(FUN_GROUP, null);
			JSONArray array = DevportalUtil.getUnitListData((String) appId);
			if (array.isEmpty()) {
				return;
			}
			for (int i = 0; i < array.size(); i++) {
				if (ResManager.loadKDString("首页", "ByPublicTemplateCreateNextPlugin_5",BOS_DEVPORTAL_NEW_PLUGIN).equals(((Map<String, Object>) array.get(i)).get(NAME))) {
					this.getView().getPageCache().put(KEY_BIZ_FUN_UNIT_ID, (String) ((Map<String, Object>) array.get(i)).get(ID));
					this.getModel().setValue(FUN_GROUP, ResManager.loadKDString("首页", "ByPublicTemplateCreateNextPlugin_5",BOS_DEVPORTAL_NEW_PLUGIN));
				}
			}

		}
	}
	/**
	 * Normalizes a typed number through autoIsvNumber and writes it back between beginInit and
	 * endInit, so the write-back is made in init mode rather than as a fresh user change
	 * re-entering this handler.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String property = e.getProperty().getName();
		if (NUMBER.equals(property)) {
			String number = (String) e.getChangeSet()[0].getNewValue();
			number = DevportalUtil.autoIsvNumber(number);
			this.getModel().beginInit();
			this.getModel().setValue(NUMBER, number);
			this.getModel().endInit();
		}
	}
}
