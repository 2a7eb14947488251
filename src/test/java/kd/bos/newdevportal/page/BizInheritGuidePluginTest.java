/*
 * Checks the inherit guide, which lists an app's pages from page/data.sql as rows of seq, id,
 * formid, type and terminal, narrowed by search and app tree. Next opens bos_devpn_inheritbusobj2
 * with the chosen page's params; a failed result is shown as an error, and a successful one closes
 * the guide with the returned ids. With pageType "5" and newType "2" the guide copies a layout,
 * labels types as form plus list and opens the child with that caption.
 */
package kd.bos.newdevportal.page;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

class BizInheritGuidePluginTest {
	@BeforeEach
	void data() {
		FormRuntime.reset();
		FormRuntime.sql("page/data.sql");
	}

	private static FormView open(Map<String, String> params) {
		return FormRuntime.open("bos_devpn_inheritguide", params);
	}

	private static String rows(FormView v) {
		return v.getModel().getEntryEntity("entryentity").stream()
				.map(r -> r.get("seq") + " " + r.get("id") + " " + r.get("formid") + " " + r.get("type") + " " + r.get("terminal")).toList().toString();
	}

	@Test
	void inheritsTheChosenObject() {
		FormView v = open(Map.of("bizAppId", "pga1", "pageType", "0", "fungroup", "pgu1"));
		// Row 2 has a blank formid and a mobile terminal.
		assertEquals("[1 pgf1 pgf1 BaseFormModel pc, 2 pgf2  MobileBillFormModel mobile]", rows(v));
		assertArrayEquals(new Object[] { "继承业务对象" }, v.getProxy().calls("title", "setText").get(0));
		v.click("next");
		FormView next = FormRuntime.current();
		FormShowParameter p = next.getFormShowParameter();
		assertEquals("bos_devpn_inheritbusobj2", p.getFormId());
		assertEquals("继承业务对象", p.getCaption());
		// The chosen page id is passed as both formid and parentId; app, group and pageType pass
		// through from the guide's own params.
		assertEquals(List.of("pgf1", "pgf1", "pga1", "pg_a_cust", "客户", "BaseFormModel", "pgu1", "0"),
				List.of("formid", "parentId", "app", "number", "name", "modeltype", "bizUnitId", "pageType").stream().map(p::getCustomParam).toList());
		// On failure the message becomes an error and the guide stays open, so next can be clicked
		// again.
		next.close(Map.of("success", false, "message", "继承失败"));
		assertEquals(List.of("继承失败"), v.getNotifications("error"));
		v.click("next");
		FormRuntime.current().close(Map.of("success", true, "bizpageid", "np", "bizunitid", "pgu1", "bizappid", "pga1"));
		// The child's lowercase keys come back under camelCase names in the guide's return data.
		assertEquals(Map.of("bizPageId", "np", "bizUnitId", "pgu1", "bizAppId", "pga1"), v.getReturnData());
		assertTrue(v.isClosed());
	}

	@Test
	void listNarrowsAndNextRefuses() {
		FormView v = open(Map.of("bizAppId", "pga1"));
		// The search keeps only pgf2, and app pga3 shows no rows, so next has nothing selected and
		// refuses.
		v.search("searchap", "ORDER");
		assertEquals("[1 pgf2  MobileBillFormModel mobile]", rows(v));
		v.tree("treeviewap", "pga3");
		assertEquals("[]", rows(v));
		v.click("next");
		v.tree("treeviewap", "pga1");
		// This selected row is refused with the not-inheritable tip.
		v.select("entryentity", 0);
		v.click("next");
		v.search("searchap", "");
		// Clicking the id cell of row 1 opens the entity designer for pgf2 instead of inheriting
		// it.
		v.link("entryentity", "id", 1);
		assertEquals(Map.of("formId", "pgf2", "pageType", "0"), v.getShownForms().get(0).getCustomParams());
		assertEquals("bos_devpn_entitydesigner", v.getShownForms().get(0).getFormId());
		// Selecting no rows clears the selection, so next asks for a row again.
		v.select("entryentity");
		v.click("next");
		assertEquals(List.of("请选择一条数据。", "本页面不允许被继承。", "请选择一条数据。"), v.getNotifications("tip"));

		FormView layout = open(Map.of("bizAppId", "pga1", "pageType", "5", "newType", "2"));
		assertEquals("[1 pgf1 pgf1 表单+列表 pc, 2 pgf2  表单+列表 mobile]", rows(layout));
		layout.click("next");
		FormShowParameter p = FormRuntime.current().getFormShowParameter();
		assertEquals(List.of("复制布局", "BaseFormModel", "2"), List.of(p.getCaption(), p.getCustomParam("modeltype"), p.getCustomParam("layoutCreationMethod")));
		// Closing the child also closes the layout guide.
		FormRuntime.current().close();
		assertTrue(layout.isClosed());
	}
}
