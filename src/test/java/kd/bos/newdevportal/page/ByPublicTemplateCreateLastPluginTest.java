/*
 * Checks the public template picker: pageType and pcOrMobile choose the categories put into
 * listboxap and the template rows, blank page first. Picking a row shows its preview image and
 * description; next opens bos_devpn_pubtplnext with the chosen template's params, and the picker
 * closes passing on whatever that form returns.
 */
package kd.bos.newdevportal.page;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.url.UrlService;

class ByPublicTemplateCreateLastPluginTest {
	@BeforeEach
	void reset() {
		FormRuntime.reset();
	}

	private static FormView open(Map<String, String> params) {
		return FormRuntime.open("bos_devpn_pubtpllast", params);
	}

	private static String ids(FormView v) {
		return v.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("id") + ":" + r.getString("type")).toList().toString();
	}

	@Test
	void picksATemplateAndHandsTheCreatedPageToTheParent() {
		FormView v = open(Map.of("pageType", "0", "pcOrMobile", "pc", "app", "pga1", "fungroup", "pgu1"));
		// pageType "0" on pc offers the basedata and bill categories, and the first one fills the
		// rows.
		assertTrue(v.getLog().contains("client: listboxap.addItems([basedata=基础资料, bill=单据])"));
		assertEquals("[blankPage:空白基础资料, bos_devpn_tpl_basedata:标准基础资料]", ids(v));
		// The second setCustomProperties call's third argument holds the card image, prefixed with
		// the domain context URL.
		Object[] card = v.getProxy().calls("entryentity", "setCustomProperties").get(1);
		assertEquals(Map.of("smallimageap", Map.of("imageKey", UrlService.getDomainContextUrl() + "/images/pc/template/basedata_standard.png")), card[2]);

		v.listbox("listboxap", "bill");
		assertEquals("[blankPage:空白单据, bos_devpn_tpl_bill:标准单据]", ids(v));
		// Changing category resets the current row to 0.
		assertEquals(0, v.getModel().getEntryCurrentRowIndex("entryentity"));
		v.row("entryentity", 1);
		// The preview URL has no domain prefix, unlike the card image.
		assertArrayEquals(new Object[] { "/images/pc/template/preview/bill_standard.png" }, v.getProxy().calls("imageap", "setUrl").get(0));
		assertEquals("带单据头、分录和审核流程字段的单据。", v.getModel().getValue("textareafield"));

		v.click("next");
		FormView next = FormRuntime.current();
		assertEquals("bos_devpn_pubtplnext", next.getFormShowParameter().getFormId());
		// modeltype follows the chosen bill category, and type is the template's label.
		assertEquals(Map.of("app", "pga1", "fungroup", "pgu1", "modeltype", "BillFormModel", "id", "bos_devpn_tpl_bill", "type", "标准单据",
				"pcOrMobile", "pc", "imageKey", "/images/pc/template/preview/bill_standard.png"), next.getFormShowParameter().getCustomParams());
		next.close(Map.of("bizPageId", "p"));
		assertEquals(Map.of("bizPageId", "p"), v.getReturnData());
		assertTrue(v.isClosed());
	}

	@Test
	void categoriesFollowPageTypeAndTerminal() {
		FormView pc = open(Map.of("pageType", "1", "pcOrMobile", "pc"));
		assertTrue(pc.getLog().contains("client: listboxap.addItems([dynamicform=动态表单, card=卡片])"));
		pc.row("entryentity", 0);
		assertEquals("不带任何控件的PC端页面。", pc.getModel().getValue("textareafield"));

		FormView mobile = open(Map.of("pageType", "1", "pcOrMobile", "mobile"));
		// On mobile no category list is filled; the rows are listed directly.
		assertTrue(mobile.getProxy().calls("listboxap", "addItems").isEmpty());
		assertEquals("[blankPage:空白移动页面, bos_devpn_tpl_moblist:移动列表页]", ids(mobile));
		mobile.row("entryentity", 0);
		assertEquals("不带任何控件的移动端页面。", mobile.getModel().getValue("textareafield"));

		assertEquals("[blankPage:空白报表, bos_devpn_tpl_report:标准报表]", ids(open(Map.of("pageType", "2"))));
		FormView param = open(Map.of("pageType", "3"));
		assertEquals("[blankPage:空白参数, bos_devpn_tpl_appparam:应用参数]", ids(param));
		// With no row selected next gives a tip and opens nothing.
		param.select("entryentity");
		param.click("next");
		assertEquals(List.of("请先选择模板类型。"), param.getNotifications("tip"));
		assertTrue(param.getShownForms().isEmpty());
	}
}
