/*
 * Extends the business application home page for the developer portal: it trims the sub-tab
 * toolbar, swaps in an English banner outside Chinese locales and hooks the multilingual-detection
 * guide into binding and close events. Tree menu clicks are split between light-analysis menus,
 * handled through the page cache and OpenPageUtils, and ordinary app menus. Ordinary menus go
 * through openMenu, which builds a FormShowParameter from the menu's JSON parameters, copies
 * matching values onto its fields by reflection and picks modal or tab display. openMenu then
 * either reuses an already open page or shows a "coming soon" notice for listed forms.
 */
package kd.bos.newdevportal.home;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.business.devlang.DevLangGuideChecker;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.newdevportal.util.NotificationUtils;
import kd.bos.portal.plugin.BizAppHomePlugin;
import kd.bos.portal.util.OpenPageUtils;

public class AppHomePlugin extends BizAppHomePlugin {

	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

	/**
	 * Runs the base binding first, then adjusts the sub-tab control and banner image, and only
	 * then asks the guide checker whether to pop its page.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 隐藏协作、洞察和帮助入口
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showTeamWork", false);
		map.put("showInsight", false);
		map.put("showHelp", false);
		getView().updateControlMetadata("_submaintab_", map);

		// 非中文环境使用英文图片
		if (RequestContext.get().getLang() != Lang.zh_CN && RequestContext.get().getLang() != Lang.zh_TW) {
			Image image = getControl("imageap1");
			image.setUrl("/images/pc/other/designer_platform_en_blue_376_62.png");
		}
		// 按需显示【多语言检测】引导页面
		DevLangGuideChecker.checkAndShowGuide(this);
	}

	/**
	 * The base handler runs before the guide callback, so base close handling is never skipped
	 * when the guide checker reacts to the same event.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		// 处理【多语言检测】引导页面的回调
		DevLangGuideChecker.handleDetectCallback(this, e);
	}

	/**
	 * Builds the show parameter for a menu: parameter holds the menu's decoded JSON, and map
	 * carries the menu attributes, of which only openType is read here. The display style follows
	 * isModal from the parameters first and falls back to the menu's openType.
	 */
	private static FormShowParameter createShowFormParameter(String formNumber, String parameterType,
			Map<String, Object> parameter, Map<String, Object> map) {
		FormShowParameter sp;
		// The list path is taken only when the type name matches ignoring case and parameters
		// exist; a null parameter map always takes the form path.
		if (parameterType.equalsIgnoreCase("ListShowParameter") && Objects.nonNull(parameter)) {
			parameter.put("type", "list");
			// 单据列表的动态表单都是来自元数据，因此其单据标识就是表单标识
			String billFormId = (String) parameter.get("billFormId");
			// An explicit billFormId wins; otherwise the form's entity id is looked up, and
			// formNumber itself becomes billFormId only when that entity is a BillEntityType.
			if (billFormId == null) {
				String entityId = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
				// 有实体且为单据实体时设置单据标识
				if (!"empty".equalsIgnoreCase(entityId)) {
					MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
					if (dt instanceof BillEntityType) {
						parameter.put("billFormId", formNumber);
					}
				}
			}

			sp = FormShowParameter.createFormShowParameter(parameter);

		} else {
			// 参数中缺少formId时，在此处补上
			if (Objects.nonNull(parameter) && parameter.get("formId") == null) {
				parameter.put("formId", formNumber);
			}
			sp = FormShowParameter.createFormShowParameter(parameter);
		}
		// Field copying happens after creation, so values in parameter can overwrite what
		// createFormShowParameter set, such as status or listFilterParameter.
		setParameterValue(sp, parameter);
		if (Objects.isNull(parameter)) {
			return sp;
		}

		// "1" opens a modal without a title, "0" opens a tab in "_submaintab_", and any other
		// value, including a missing one, defers to the menu's openType.
		String isModal = (String) parameter.get("isModal");

		if ("1".equals(isModal)) {
			sp.getOpenStyle().setShowType(ShowType.Modal);
			sp.setShowTitle(false);
		} else if ("0".equals(isModal)) {
			sp.getOpenStyle().setShowType(ShowType.NewTabPage);
			sp.getOpenStyle().setTargetKey("_submaintab_");
		} else {
			// 菜单打开方式判定
			Object openType = null;
			if (map != null) {
				openType = map.get("openType");
			}
			String openTypeStr = null;
			if (openType != null) {
				openTypeStr = openType.toString();
			}
			// Only the exact string "Modal" gives a modal; a null or other openType opens a new
			// tab in the sub main tab.
			if ("Modal".equals(openTypeStr)) {
				sp.getOpenStyle().setShowType(ShowType.Modal);
			} else {
				sp.getOpenStyle().setShowType(ShowType.NewTabPage);
				sp.getOpenStyle().setTargetKey("_submaintab_");
			}
		}

		// The whole parameter map also becomes the custom parameters, so every menu parameter is
		// readable through getCustomParam in the opened form.
		sp.setCustomParams(parameter);
		return sp;
	}

	/**
	 * A null map leaves the show parameter untouched; any exception thrown during the copy ends it
	 * quietly, keeping the fields assigned up to that point.
	 */
	private static void setParameterValue(final FormShowParameter showParameter, final Map<String, Object> params) {
		if (params != null) {
			final Class<?> clazz = showParameter.getClass();
			try {
				// 通过反射按参数名设置字段值，包括父类的字段
				exeClass(showParameter, params, clazz);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Recursively walks the runtime class and its superclasses up to Object, matching each
	 * declared field name against the parameter keys ignoring case and converting the value to the
	 * field's type.
	 */
	private static void exeClass(final FormShowParameter showParameter, final Map<String, Object> params,
			final Class<?> clazz) throws IllegalArgumentException, IllegalAccessException, IOException, SecurityException {
		if (clazz == Object.class) {
			return;
		}
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			String fieldName = field.getName();
			String type = field.getGenericType().getTypeName();
			// Only the first key matching the field is applied; the break after each assignment
			// stops further keys for that field.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String pName = entry.getKey();
				// A "status" value must be a numeric string; it is parsed to an int and mapped
				// with OperationStatus.forValue, so "1" becomes forValue(1).
				if (pName.equalsIgnoreCase("status") && fieldName.equalsIgnoreCase(pName)) {
					int paramValue = Integer.parseInt((String) entry.getValue());
					field.set(showParameter, OperationStatus.forValue(paramValue));
					break;
				}
				// A "listFilterParameter" string is wrapped in a new ListFilterParameter as its
				// QFilter, not assigned directly.
				if (pName.equalsIgnoreCase("listFilterParameter") && fieldName.equalsIgnoreCase(pName)) {
					String paramValue = (String) params.get(pName);
					ListFilterParameter filterParameter = new ListFilterParameter();
					filterParameter.setQFilter(paramValue);
					field.set(showParameter, filterParameter);
					break;
				}
				if (fieldName.equalsIgnoreCase(pName)) {
					String paramValue = "";
					// A LinkedHashMap value is read as a multilingual LocaleString and reduced to
					// its current-locale text; other non-string values leave paramValue as an
					// empty string.
					if (entry.getValue() instanceof LinkedHashMap) {
						LinkedHashMap paramLinkedHashMap = (LinkedHashMap) entry.getValue();
						LocaleString captionName = LocaleString.fromMap(paramLinkedHashMap);
						paramValue = captionName.getLocaleValue();
					} else if (entry.getValue() instanceof String) {
						paramValue = (String) entry.getValue();

					}

					// The target type is chosen by the suffix of the field's generic type name,
					// e.g. a field of type "int" with value "3" receives Integer 3, and
					// "java.lang.Boolean" with "true" receives true. Types not in the chain are
					// left unchanged.
					if (type.endsWith("Object")) {
						field.set(showParameter, paramValue);
					} else if (type.endsWith("String")) {
						field.set(showParameter, paramValue);
					} else if (type.endsWith("int") || type.endsWith("Integer")) {
						field.set(showParameter, Integer.parseInt(paramValue));
					} else if (type.endsWith("double") || type.endsWith("Double")) {
						field.set(showParameter, Double.parseDouble(paramValue));
					} else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
						field.set(showParameter, Boolean.parseBoolean(paramValue));
					} else if (type.endsWith("float") || type.endsWith("Float")) {
						field.set(showParameter, Float.parseFloat(paramValue));
					} else if (type.endsWith("short") || type.endsWith("Short")) {
						field.set(showParameter, Short.parseShort(paramValue));
					} else if (type.endsWith("long") || type.endsWith("Long")) {
						field.set(showParameter, Long.parseLong(paramValue));
					} else if (type.endsWith("byte") || type.endsWith("Byte")) {
						field.set(showParameter, Byte.parseByte(paramValue));
					} else if (type.endsWith("Map<java.lang.String, java.lang.Object>")) {
						field.set(showParameter, SerializationUtils.fromJsonString(paramValue, Map.class));
					}
					break;
				}

			}
		}

		// Recurses into the superclass so inherited fields such as those of FormShowParameter are
		// also filled for subclasses like ListShowParameter.
		exeClass(showParameter, params, clazz.getSuperclass());
	}

	/**
	 * Node ids ending in "&qing" are light-analysis menus looked up in the page cache; all others
	 * are app menus resolved through AppMetadataCache for the app id in the custom parameters.
	 */
	@Override
	public void treeMenuClick(TreeNodeEvent evt) {
		String appID = (String) getView().getFormShowParameter().getCustomParam("appid");
		String checkedNodeID = evt.getNodeId().toString();
		if (checkedNodeID.endsWith("&qing")) {
			// 打开轻分析的菜单
			checkedNodeID = checkedNodeID.split("&")[0];
			// "qingmenus" must have been cached as a JSON array of objects with formNumber,
			// qingMenuId, qingMenuName and formParams.
			JSONArray qingMenus = JSONArray.parseArray(this.getPageCache().get("qingmenus"));
			if (StringUtils.isNotBlank(qingMenus)) {
				for (int i = 0; i < qingMenus.size(); i++) {
					JSONObject qingObj = qingMenus.getJSONObject(i);
					String formNumber = qingObj.getString("formNumber");
					String qingMenuId = qingObj.getString("qingMenuId");
					String qingMenuName = qingObj.getString("qingMenuName");
					String formParams = qingObj.getString("formParams");
					// Only the entry whose qingMenuId equals the clicked id is opened; a blank
					// formNumber on that entry ends with a tip instead.
					if (StringUtils.isNotBlank(qingMenuId) && checkedNodeID.equals(qingMenuId)) {
						if (StringUtils.isBlank(formNumber)) {
							this.getView().showTipNotification(ResManager.loadKDString("没有设置轻分析菜单对应的页面，请前往轻分析菜单管理中维护",
									"BizAppHomePlugin_5", "bos-portal-plugin"));
							return;
						}
						FormConfig formConfig = FormMetadataCache.getFormConfig(formNumber);
						if (formConfig == null) {
							this.getView()
									.showTipNotification(String.format(ResManager.loadKDString(
											"没有找到轻分析动态编码为“%s”的动态表单，请前往轻分析动态表单管理中维护。",
											"AppHomePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN), formNumber));
							return;
						}
						// The map uses the keys OpenPageUtils.openApp reads; type, open style and
						// permission are left null here, unlike the app menu path.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("view", this.getView());
						map.put("formnumber", formNumber);
						map.put("parameter", formParams);
						map.put("menuname", qingMenuName);
						map.put("parametertype", null);
						map.put("openType", null);
						map.put("permItem", null);
						OpenPageUtils.openApp(appID, checkedNodeID, map, this.getView());
					}
				}
			}
		} else {
			// A missing menu or a menu without a bound form stops with a tip before anything is
			// opened.
			AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appID, checkedNodeID);
			if (menu == null) {
				this.getView()
						.showTipNotification(
								ResManager.loadKDString("查询菜单信息失败", "BizAppHomePlugin_6", "bos-portal-plugin"));
				return;
			}
			String formId = menu.getFormId();
			if (StringUtils.isBlank(formId)) {
				this.getView().showTipNotification(ResManager.loadKDString("没有绑定菜单对应的页面，请前往开发者门户菜单管理中设置！",
						"BizAppHomePlugin_7", "bos-portal-plugin"));
				return;
			}
			// Menu parameters are JSON text parsed here, then serialized back and decoded as a Map
			// inside openMenu.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("view", this.getView());
			map.put("formnumber", formId);
			map.put("parametertype", menu.getParamType());
			map.put("parameter", JSONArray.parseObject(menu.getParams()));
			map.put("menuname", menu.getName());
			map.put("openType", menu.getOpenType());
			map.put("permItem", menu.getPermission());
			openMenu(appID, checkedNodeID, map, this.getView());
		}
	}

	/**
	 * Builds the show parameter, grants rights, tags it with the app id, then either activates an
	 * open page with the same page id or shows the form with a "TabClose" close callback.
	 */
	private void openMenu(String appID, String checkedNodeID, Map<String, Object> map, IFormView view) {
		String parameterType = "";
		Object objParamType = map.get("parametertype");
		// A menu without a parameter type is treated as a plain FormShowParameter, so it never
		// takes the list path in createShowFormParameter.
		if (objParamType == null) {
			parameterType = "FormShowParameter";
		} else {
			parameterType = objParamType.toString();
		}
		Map<String, Object> parameter = new HashMap<String, Object>();
		Object parameterStr = map.get("parameter");
		// Blank parameters keep an empty mutable map, which createShowFormParameter may then fill
		// with formId.
		if (StringUtils.isNotBlank(parameterStr)) {
			parameter = (Map<String, Object>) SerializationUtils.fromJsonString(parameterStr.toString(), Map.class);
		}
		String formNumber = (String) map.get("formnumber");
		FormShowParameter fsp = createShowFormParameter(formNumber, parameterType, parameter, map);
		fsp.setHasRight(true);
		fsp.setAppId(appID);
		Map<String, Object> params = (Map<String, Object>) map.get("customparameters");
		if (params != null) {
			fsp.setCustomParams(params);
		}
		// The menu is looked up again so a "Modal" open type forces a modal even when isModal
		// asked for a tab.
		AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(appID, checkedNodeID);
		if (appMenuInfo != null && "Modal".equals(appMenuInfo.getOpenType())) {
			fsp.getOpenStyle().setShowType(ShowType.Modal);
		}
		// appid is added to whatever custom parameters exist, so the opened form can read the app
		// id back as this home page does.
		Map<String, Object> customMap = fsp.getCustomParams();
		if (customMap == null) {
			customMap = new HashMap<String, Object>();
		}
		customMap.put("appid", appID);
		fsp.setCustomParams(customMap);
		// The page id is the menu id followed by the root page id, e.g. "M1" and "R9" give "M1R9",
		// so clicking the same menu again under the same root finds the same page.
		String menuId = appMenuInfo == null ? "" : appMenuInfo.getId();
		String rootPageId = getView().getFormShowParameter().getRootPageId();
		String menuPageId = menuId + rootPageId;
		//检查页面是否已打开
		IFormView formView = SessionManager.getCurrent().getViewNoPlugin(menuPageId);
		// An existing page is activated and the client is told to mark its tab active; no new form
		// or callback is created.
		if (formView != null) {
			// 如果已经存在
			getView().getView(menuPageId).activate();
			// 调用前端接口标记页签激活
			getView().sendFormAction(getView().getView(menuPageId));
			return;
		}
		// The deterministic page id must be set before showing, otherwise the lookup above could
		// not find this page on the next click.
		fsp.setPageId(menuPageId);
		CloseCallBack callBack = new CloseCallBack(this, "TabClose");
		fsp.setCloseCallBack(callBack);
		// The notice replaces the form only when the global flag is on and the target is in the
		// unreleased list.
		if (isToBeContinued(fsp) && NotificationUtils.isTobeContinued) {
			// 提示“敬请期待”消息框
			NotificationUtils.showToBeContinuedNotification(getView());
			return;
		}
		getView().showForm(fsp);
	}

	/**
	 * 判断是否暂未发布的功能
	 */
	private boolean isToBeContinued(FormShowParameter parameter) {
		// List parameters are judged by their bill form id; everything else by the form id against
		// the fixed list below.
		if (parameter instanceof ListShowParameter) {
			ListShowParameter listShowParameter = (ListShowParameter) parameter;
			String billFormId = listShowParameter.getBillFormId();
			return "bos_devp_bizapplist".equals(billFormId) || "bos_devpn_entitylist".equals(billFormId);
		}
		List<String> list = new ArrayList<>();
		list.add("bos_devpn_entityform");
		list.add("bos_devpn_reportform");
		list.add("bos_devp_cardlist");
		list.add("bos_devpn_dynamicform");
		list.add("bos_devp_paramlist");
		list.add("bos_devp_print");
		list.add("bas_appstarted");
		return list.contains(parameter.getFormId());
	}
}
