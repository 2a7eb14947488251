// Stand-in of the host platform: builds and copies pages (form and entity metadata kept by MetadataDao plus a row of
// the host table bos_formmeta) and reads the function groups of apps (host table bos_devportal_bizunit).
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class DevportalUtil {
	private static final String PROJECT = "bos-devportal-plugin";

	/**
	 * Builds a blank page from map: "id" the number, "name", "modelType", and "parentId" / "devType" when it is built on a
	 * template. The result holds success, formid and number; or checkresult (number or name refused), or isvcheckresult
	 * (number without the developer's prefix, also shown on the view; not checked when ignoreIsvCheck).
	 */
	public static Map<String, Object> buildNewPage(Map<String, Object> map, String bizAppId, String bizUnitId, IFormView view,
			boolean ignoreIsvCheck) {
		String number = (String) map.get("id");
		Object name = map.get("name");
		LocaleString caption = name instanceof ILocaleString ? new LocaleString(((ILocaleString) name).getLocaleValue())
				: new LocaleString(name == null ? null : name.toString());
		Map<String, Object> refused = check(number, caption, view, ignoreIsvCheck);
		if (refused != null) {
			return refused;
		}
		String modelType = (String) map.get("modelType");
		String model = modelType == null ? "" : modelType;
		FormAp root = model.startsWith("Mobile") ? (model.contains("Bill") ? new MobileBillFormAp() : new MobileFormAp())
				: model.contains("Bill") || model.contains("Base") ? new BillFormAp() : new FormAp();
		MainEntity rootEntity = model.contains("Base") ? new BaseEntity() : model.contains("Bill") ? new BillEntity() : new MainEntity();
		String id = ID.genStringId();
		FormMetadata form = new FormMetadata();
		EntityMetadata entity = new EntityMetadata();
		for (AbstractMetadata meta : List.of(form, entity)) {
			meta.setModelType(modelType);
			meta.setParentId(map.get("parentId") == null ? "" : map.get("parentId").toString());
			meta.setDevType(map.get("devType") == null ? "0" : map.get("devType").toString());
		}
		for (AbstractElement element : List.of(root, rootEntity)) {
			element.setId(id);
			element.setKey(number);
			element.setName(caption);
		}
		form.setItems(new ArrayList<>(List.of(root)));
		entity.setItems(new ArrayList<>(List.of(rootEntity)));
		form.setEntityMetadata(entity);
		return store(form, id, number, caption, bizAppId, bizUnitId);
	}

	/** Copies the (mobile) form formId and its entity under a new id, number and name; same result as buildNewPage. */
	public static Map<String, Object> copyMobleForm(String formId, String bizAppId, String bizUnitId, String number, LocaleString name) {
		FormMetadata form = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
		if (form == null) {
			return result(false, "checkresult", ResManager.loadKDString("模板表单“%s”不存在。", "DevportalUtil_0", PROJECT, formId));
		}
		Map<String, Object> refused = check(number, name, null, false);
		if (refused != null) {
			return refused;
		}
		if (form.getRootAp() != null) {
			form.getRootAp().setKey(number);
			form.getRootAp().setName(name);
		}
		return store(form, ID.genStringId(), number, name, bizAppId, bizUnitId);
	}

	/** The app's function groups in order, each {"id", "name"}. */
	public static JSONArray getUnitListData(String appId) {
		return DB.query(DBRoute.meta, "select id, name from bos_devportal_bizunit where bizappid = ? order by seq, id", new Object[] { appId },
				rs -> {
					JSONArray units = new JSONArray();
					while (rs.next()) {
						JSONObject unit = new JSONObject();
						unit.put("id", rs.getString(1));
						unit.put("name", rs.getString(2));
						units.add(unit);
					}
					return units;
				});
	}

	/** The name of the app's function group, "" when the app has no such group. */
	public static String getBizUnitNameById(String bizAppId, String bizUnitId) {
		AppFunctionPacketElement unit = AppMetaServiceHelper.getFunctionPacketById(bizUnitId, bizAppId, false);
		return unit == null || unit.getName() == null ? "" : unit.getName().toString();
	}

	/** The number with the current developer's prefix "isv_" put in front when missing; the platform's own developer has none. */
	public static String autoIsvNumber(String number) {
		String isv = ISVService.getISVInfo().getId();
		if (number == null || number.isBlank() || ISVService.hasKingdeeRule(isv) || number.toLowerCase().startsWith(isv.toLowerCase() + "_")) {
			return number;
		}
		return isv + "_" + number;
	}

	private static Map<String, Object> check(String number, ILocaleString name, IFormView view, boolean ignoreIsvCheck) {
		StringBuilder errors = PageBuilder.validateNameAndNumber(number, name, false);
		if (errors.length() > 0) {
			return result(false, "checkresult", errors.toString());
		}
		String isv = ISVService.getISVInfo().getId();
		if (!ignoreIsvCheck && !ISVService.hasKingdeeRule(isv) && !number.toLowerCase().startsWith(isv.toLowerCase() + "_")) {
			String msg = ResManager.loadKDString("编码“%1$s”须以开发商标识“%2$s_”开头。", "DevportalUtil_1", PROJECT, number, isv);
			if (view != null) {
				view.showTipNotification(msg);
			}
			return result(false, "isvcheckresult", msg);
		}
		return null;
	}

	private static Map<String, Object> store(FormMetadata form, String id, String number, LocaleString name, String bizAppId,
			String bizUnitId) {
		List<AbstractMetadata> metas = new ArrayList<>(List.of(form));
		if (form.getEntityMetadata() != null) {
			metas.add(form.getEntityMetadata());
		}
		for (AbstractMetadata meta : metas) {
			meta.setId(id);
			meta.setKey(number);
			meta.setName(name);
		}
		MetadataDao.save(form);
		DB.execute(DBRoute.meta, "insert into bos_formmeta (id, number, name, type, modeltype, isv, bizappid, bizunitid, parentid)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)", id, number, JSONObject.toJSONString(name), form.getDevType(), form.getModelType(),
				ISVService.getISVInfo().getId(), bizAppId, bizUnitId, form.getParentId());
		Map<String, Object> result = result(true, "message", ResManager.loadKDString("页面“%s”已创建。", "DevportalUtil_2", PROJECT, number));
		result.put("formid", id);
		result.put("number", number);
		return result;
	}

	private static Map<String, Object> result(boolean success, String key, String message) {
		Map<String, Object> result = new HashMap<>();
		result.put("success", success);
		result.put(key, message);
		return result;
	}
}
