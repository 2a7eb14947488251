/*
 * Checks the business template create form, opened with a templateNumber instead of a template id,
 * which builds the page from template pgt1. It reuses the page/data.sql data, the isv.id "pgv"
 * setting and the static helpers of ByPublicTemplateCreateNextPluginTest, and goes through the
 * same app, group, number and deploy checks.
 */
package kd.bos.newdevportal.page;

import static kd.bos.newdevportal.page.ByPublicTemplateCreateNextPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.list.ListShowParameter;

class ThroughBusinessTemplateCreatePluginTest {
	private static final String FORM = "bos_devpn_bustplcreate";

	@BeforeEach
	void data() {
		FormRuntime.reset();
		FormRuntime.sql("page/data.sql");
		System.setProperty("isv.id", "pgv");
	}

	@AfterEach
	void settings() {
		System.clearProperty("isv.id");
		System.clearProperty("tenant.deploying");
	}

	@Test
	void buildsTheTemplatePageFromTheTemplateNumber() {
		// cloudId "c1" narrows the app F7 lookup to apps of that cloud and the current isv.
		FormView v = open(FORM, "templateNumber", "bos_devpn_tpl_bill", "modeltype", "BillFormModel", "cloudId", "c1");
		assertFalse(v.getEnable("app"));
		assertEquals("订单", v.getModel().getValue("fungroup"));
		ListShowParameter list = (ListShowParameter) v.f7("app").getFormShowParameter();
		assertEquals("bos_listf7", list.getFormId());
		assertTrue(list.isLookUp());
		assertEquals("[bizcloud = c1, isv = pgv]", list.getListFilterParameter().getQFilters().toString());
		// Closing the F7 without a choice keeps the preset app.
		FormRuntime.current().close();
		named(v, "b1").click("ok");
		assertEquals("pgt1", created(v, "pgu2").getString("parentid"));
	}

	@Test
	void checksAndFailedBuildsKeepTheFormOpen() {
		// Opened without an app, both the group click and ok give the missing-app tip; setting
		// pga1 then fills its group.
		FormView v = FormRuntime.open(FORM, Map.of("templateNumber", "bos_devpn_tpl_bill", "pcOrMobile", "mobile"));
		v.click("fungroup");
		v.click("ok");
		v.set("app", "pga1");
		assertEquals("首页", v.getModel().getValue("fungroup"));
		v.set("app", "pga4");
		assertNull(v.getModel().getValue("fungroup"), "no group of the old app stays");
		assertNull(v.getPageCache().get("bizFunUnitId"));
		v.set("app", "pga1");
		v.click("ok");
		// The used number is refused, and "m1" passes but template form pgt1 has no metadata
		// loaded.
		named(v, "pgv_report").click("ok");
		v.set("number", "m1");
		v.click("ok");
		assertEquals(List.of("请先选择所属应用。", "请先选择所属应用。", "请输入编码。\n请输入名称。", "编码“pgv_report”已被使用，请更换编码。",
				"模板表单“pgt1”不存在。"), v.getNotifications("tip"));
		// The deploy error keeps the form open, and "last" still returns "last".
		System.setProperty("tenant.deploying", "true");
		v.click("ok");
		assertEquals(1, v.getNotifications("error").size());
		assertFalse(v.isClosed());
		v.click("last");
		assertEquals("last", v.getReturnData());

		// An unknown templateNumber gives the ask-an-administrator tip.
		FormView missing = open(FORM, "templateNumber", "nothere");
		System.clearProperty("tenant.deploying");
		named(missing, "x1").click("ok");
		assertEquals(List.of("模板表单不存在，请联系管理员查看。"), missing.getNotifications("tip"));
	}
}
