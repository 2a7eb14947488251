/*
 * Checks the naming form that follows the template pick. On ok it checks number, name, app,
 * function group, template and deploy state in turn, prefixes the number with isv.id and "_",
 * creates the page and closes, returning bizAppId, bizUnitId and bizPageId. Each test loads
 * page/data.sql and sets isv.id "pgv", and settings() clears the three properties afterwards. The
 * static helpers open, named, created, filters and clickOk are also imported by
 * ThroughBusinessTemplateCreatePluginTest.
 */
package kd.bos.newdevportal.page;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.designer.dcs.plugin.DCSFormCreatePluginProxy;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ByPublicTemplateCreateNextPluginTest {
	@BeforeEach
	void data() {
		FormRuntime.reset();
		FormRuntime.sql("page/data.sql");
		System.setProperty("isv.id", "pgv");
	}

	@AfterEach
	void settings() {
		for (String key : List.of("isv.id", "tenant.deploying", "dcs.enable")) {
			System.clearProperty(key);
		}
	}

	/** The form as the picker opens it: app pga1, the template and the params given. */
	static FormView open(String formId, String... params) {
		// Defaults to app pga1 and group pgu2; params are name/value pairs that add or override
		// keys, so an odd count reads past the array.
		Map<String, String> p = new HashMap<>(Map.of("app", "pga1", "fungroup", "pgu2"));
		for (int i = 0; i < params.length; i += 2) {
			p.put(params[i], params[i + 1]);
		}
		return FormRuntime.open(formId, p);
	}

	static FormView named(FormView v, String number) {
		v.set("number", number);
		v.set("name", "新页");
		return v;
	}

	/** The form record of the page the form returned, checking the ids returned with it. */
	static DynamicObject created(FormView v, String unit) {
		assertTrue(v.isClosed());
		// Loads the created page's record from the cache by the returned bizPageId after checking
		// the app and unit ids.
		Map<?, ?> ids = (Map<?, ?>) v.getReturnData();
		assertEquals("pga1", ids.get("bizAppId"));
		assertEquals(unit, ids.get("bizUnitId"));
		return BusinessDataServiceHelper.loadSingleFromCache(ids.get("bizPageId"), "bos_formmeta");
	}

	@Test
	void buildsTheBlankPageInThePresetAppAndGroup() {
		FormView v = open("bos_devpn_pubtplnext", "id", "blankPage", "type", "空白单据", "modeltype", "BillFormModel", "imageKey", "/b.png");
		// An app preset by the caller is disabled, and group pgu2 is shown by its name.
		assertFalse(v.getEnable("app"));
		assertEquals("订单", v.getModel().getValue("fungroup"));
		assertEquals("空白单据", v.getModel().getValue("typename"));
		named(v, "n1").click("ok");
		// Number "n1" becomes "pgv_n1" before the page is created.
		assertEquals("pgv_n1", v.getModel().getValue("number"));
		DynamicObject page = created(v, "pgu2");
		assertEquals("pgv_n1", page.getString("number"));
		assertEquals("BillFormModel", page.getString("modeltype"));
		assertEquals("0", page.getString("type"));
	}

	@Test
	void appListAndFunctionGroup() {
		// Without an app, the group click refuses; with isv "pgv" the app F7 is filtered to pga1.
		FormView v = FormRuntime.open("bos_devpn_pubtplnext", Map.of("id", "blankPage", "modeltype", "BillFormModel"));
		v.click("fungroup");
		assertEquals(List.of("请先选择所属应用。"), v.getNotifications("tip"));
		assertEquals("[id in [pga1]]", filters(v.f7("app")));
		// Without isv.id the F7 lists pga3 to pga5 and none of the other listed apps.
		System.clearProperty("isv.id");
		FormView list = v.f7("app");
		String ids = filters(list);
		assertTrue(ids.contains("pga3") && ids.contains("pga4") && ids.contains("pga5"), ids);
		assertFalse(ids.contains("pga1") || ids.contains("pga2") || ids.contains("pga6") || ids.contains("2HGKTA7HH43C"), ids);
		// Choosing pga3 fills its group name 首页 and caches id pgu3 under bizFunUnitId.
		list.close("pga3");
		assertEquals("首页", v.getModel().getValue("fungroup"));
		assertEquals("pgu3", v.getPageCache().get("bizFunUnitId"));
		v.click("fungroup");
		FormView groups = FormRuntime.current();
		assertEquals(Map.of("app", "pga3"), groups.getFormShowParameter().getCustomParams());
		// The group picker gets the current app and returns its choice under selectFunUnit.
		groups.close(Map.of("selectFunUnit", Map.of("id", "pgu9", "name", "报表")));
		assertEquals("报表", v.getModel().getValue("fungroup"));
		assertEquals("pgu9", v.getPageCache().get("bizFunUnitId"));
		// Changing the app clears both the shown group and the cached group id.
		v.set("app", "pga4");
		assertNull(v.getModel().getValue("fungroup"), "no group of the old app stays");
		assertNull(v.getPageCache().get("bizFunUnitId"));
		// "last" returns "last" and closes the form, letting the picker go back a step.
		v.click("last");
		assertEquals("last", v.getReturnData());
		assertTrue(v.isClosed());
	}

	static String filters(FormView list) {
		return ((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().getQFilters().toString();
	}

	@Test
	void okStopsOnEachCheck() {
		FormView v = open("bos_devpn_pubtplnext", "id", "nothere", "modeltype", "BillFormModel");
		v.click("ok");
		// A missing number and name are reported in one tip joined by "\n".
		assertEquals("请输入编码。\n请输入名称。", v.getNotifications("tip").get(0));
		named(v, "pgv_report").click("ok");
		assertEquals("编码“pgv_report”已被使用，请更换编码。", v.getNotifications("tip").get(1));
		v.set("number", "n2");
		v.set("fungroup", null);
		v.click("ok");
		assertEquals("请先选择功能分组。", v.getNotifications("tip").get(2));
		v.set("fungroup", "订单");
		v.click("ok");
		assertEquals("模板表单不存在，请联系管理员查看。", v.getNotifications("tip").get(3));
		// While tenant.deploying is set, ok gives an error and the form stays open.
		System.setProperty("tenant.deploying", "true");
		v.click("ok");
		assertEquals(List.of("平台正在进行系统升级，暂不允许进行此操作，请稍后再试。"), v.getNotifications("error"));
		assertFalse(v.isClosed());

		// Opened without an app, the form refuses even a named page.
		FormView noApp = FormRuntime.open("bos_devpn_pubtplnext", Map.of("id", "blankPage"));
		System.clearProperty("tenant.deploying");
		named(noApp, "n3").click("ok");
		assertEquals(List.of("请先选择所属应用。"), noApp.getNotifications("tip"));
	}

	@Test
	void templatePageOnPcAndMobile() {
		FormView pc = open("bos_devpn_pubtplnext", "id", "bos_devpn_tpl_moblist", "modeltype", "MobileFormModel");
		// A template page on pc takes the template's form pgt2 as parent and stores type "2".
		DynamicObject page = created(clickOk(named(pc, "m1")), "pgu2");
		assertEquals("pgt2", page.getString("parentid"));
		assertEquals("2", page.getString("type"));

		FormView mobile = open("bos_devpn_pubtplnext", "id", "bos_devpn_tpl_moblist", "modeltype", "MobileFormModel", "pcOrMobile", "mobile");
		// On mobile the creation-method panel is shown; value "3" is refused, and "2" needs the
		// template metadata that page/tplmeta.json loads.
		assertTrue(mobile.getVisible("operateflexpanel"));
		named(mobile, "m2").set("radiogroupfield", "3");
		mobile.click("ok");
		assertEquals(List.of("请选择需要创建的方式。"), mobile.getNotifications("tip"));
		mobile.set("radiogroupfield", "2");
		mobile.click("ok");
		assertEquals("模板表单“pgt2”不存在。", mobile.getNotifications("tip").get(1));
		FormRuntime.meta("page/tplmeta.json");
		mobile.click("ok");
		page = created(mobile, "pgu2");
		assertEquals("MobileFormModel", page.getString("modeltype"));
		// The created form's metadata key is the prefixed number.
		assertEquals("pgv_m2", MetadataDao.readMeta(page.getString("id"), MetaCategory.Form).getKey());

		FormView built = open("bos_devpn_pubtplnext", "id", "bos_devpn_tpl_moblist", "modeltype", "MobileFormModel", "pcOrMobile", "mobile");
		// Method "1" also builds from template pgt2.
		named(built, "m3").set("radiogroupfield", "1");
		assertEquals("pgt2", created(clickOk(built), "pgu2").getString("parentid"));
	}

	static FormView clickOk(FormView v) {
		v.click("ok");
		return v;
	}

	@Test
	void versionControlChecksTheNumberAndChecksInThePage() {
		// With dcs.enable, a prefixed number already checked in is refused; after creation the new
		// page id and its app are checked in under the new number.
		System.setProperty("dcs.enable", "true");
		DCSFormCreatePluginProxy.getCheckedIn().put("pgv_d1", new String[] { "x", "pga1" });
		FormView v = named(open("bos_devpn_pubtplnext", "id", "blankPage", "modeltype", "BillFormModel"), "d1");
		v.click("ok");
		assertEquals(List.of("编码“pgv_d1”已签入版本库，请更换编码。"), v.getNotifications("tip"));
		v.set("number", "d2");
		DynamicObject page = created(clickOk(v), "pgu2");
		assertArrayEquals(new String[] { page.getString("id"), "pga1" }, DCSFormCreatePluginProxy.getCheckedIn().get("pgv_d2"));
	}
}
