/*
 * Checks the app home page, which reads menu rows from app_menu and qing_menu for the "appid" it
 * is opened with and opens each menu's form modally, in the _submaintab_ tab, as a list, or shows
 * a tip. menus() merges the shared rows once for the class, and reset() clears the runtime before
 * each test so shown forms, logs and tips start empty. click() triggers a menu and returns the
 * last shown form, so it only fits menus that open a new page.
 */
package kd.bos.newdevportal.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.newdevportal.util.NotificationUtils;

class AppHomePluginTest {
	private static final String HOME = "bos_devpn_apphome";

	@BeforeAll
	static void menus() {
		// g1 is a group with no form; modal has a FormShowParameter type with isModal "1" and a
		// caption; tab has isModal "0"; newtab sets opentype NewTabPage; list uses
		// ListShowParameter; soon points at a form the coming-soon switch covers.
		DB.execute(DBRoute.meta, "merge into app_menu (id, appid, name, formid, paramtype, params, opentype, parentid) key (appid, id) values "
				+ "('g1', 'home', 'Group', null, null, null, null, null),"
				+ "('modal', 'home', 'Modal', 'home_form', 'FormShowParameter', '{\"isModal\":\"1\",\"Caption\":\"Demo\"}', null, 'g1'),"
				+ "('tab', 'home', 'Tab', 'home_form', null, '{\"isModal\":\"0\"}', null, 'g1'),"
				+ "('newtab', 'home', 'New tab', 'home_form', null, null, 'NewTabPage', null),"
				+ "('list', 'home', 'List', 'home_bill', 'ListShowParameter', null, null, null),"
				+ "('soon', 'home', 'Soon', 'bos_devpn_entityform', null, null, null, null)");
		// q1 points at an existing form with custom params; q0 at a form that does not exist.
		DB.execute(DBRoute.meta, "merge into qing_menu key (appid, id) values ('q1', 'home', 'g1', 'Qing', 'bos_devpn_featurecard', '{\"x\":\"1\"}'),"
				+ "('q0', 'home', null, 'Bad', 'home_missing', null)");
		// home_bill is registered as a bill model so the list menu can open a list over it.
		DB.execute(DBRoute.meta, "merge into bos_formmeta (id, number, name, modeltype) key (id) values ('home_bill', 'home_bill', 'Bill', 'BillFormModel')");
	}

	@BeforeEach
	void reset() {
		FormRuntime.reset();
	}

	private static FormView home(String appId) {
		return FormRuntime.open(HOME, Map.of("appid", appId));
	}

	private static FormShowParameter click(FormView home, String menu) {
		home.menu(menu);
		// When an open page is reused nothing is appended, and this would return an older form.
		List<FormShowParameter> shown = home.getShownForms();
		return shown.get(shown.size() - 1);
	}

	@Test
	void homeHidesEntriesSwapsTheBannerOutsideChineseAndAsksTheGuide() {
		try {
			// In en_US the team, insight and help entries are hidden and the banner image is
			// swapped for the English one; in zh_CN setUrl is never called.
			System.setProperty("lang", "en_US");
			FormView en = home("home");
			assertEquals(Map.of("showTeamWork", false, "showInsight", false, "showHelp", false), en.getControlMetadata("_submaintab_"));
			assertEquals("/images/pc/other/designer_platform_en_blue_376_62.png", en.getProxy().calls("imageap1", "setUrl").get(0)[0]);
			System.setProperty("lang", "zh_CN");
			FormView zh = home("home");
			assertTrue(zh.getProxy().calls("imageap1", "setUrl").isEmpty());
			assertEquals("bos_devp_langguide", en.getShownForms().get(0).getFormId());
			assertEquals("bos_devp_langguide", zh.getShownForms().get(0).getFormId());
			// Closing the language guide with "detect" opens the language detection form as the
			// second shown form.
			zh.getChildren().get(0).close("detect");
			assertEquals("bos_devp_langdetect", zh.getShownForms().get(1).getFormId());
		} finally {
			// Cleared in finally so later tests run with the default language.
			System.clearProperty("lang");
		}
	}

	@Test
	void menusOpenModalOrInATabAndReuseAnOpenPage() {
		FormView home = home("home");
		FormShowParameter modal = click(home, "modal");
		assertEquals(ShowType.Modal, modal.getOpenStyle().getShowType());
		assertFalse(modal.isShowTitle());
		assertEquals("Demo", modal.getCaption());
		assertEquals("home", modal.getCustomParam("appid"));
		// A menu page's id is the menu id followed by the home page id; this is what lets a second
		// click find and reuse it.
		assertEquals("modal" + home.getPageId(), modal.getPageId());
		// Both isModal "0" and opentype NewTabPage land in the _submaintab_ tab.
		for (String menu : List.of("tab", "newtab")) {
			FormShowParameter tab = click(home, menu);
			assertEquals(ShowType.NewTabPage, tab.getOpenStyle().getShowType());
			assertEquals("_submaintab_", tab.getOpenStyle().getTargetKey());
			assertEquals("home_form", tab.getFormId());
		}
		ListShowParameter list = (ListShowParameter) click(home, "list");
		assertEquals("home_bill", list.getBillFormId());
		assertEquals("bos_list", list.getFormId());

		// A second click on tab finds page "tab"+pageId open, so it sends that page an action and
		// activates it instead of showing a new one.
		int shown = home.getShownForms().size();
		home.menu("tab");
		assertEquals(shown, home.getShownForms().size(), "the open page is reused");
		assertTrue(home.getLog().contains("sendFormAction: tab" + home.getPageId()));
		assertTrue(FormRuntime.find("tab" + home.getPageId()).getLog().contains("activate"));
	}

	@Test
	void missingMenusAndMenusWithoutAFormTip() {
		FormView home = home("home");
		// An unknown menu id gives the lookup-failure tip; g1, which has no form, gives the
		// no-bound-page tip.
		home.menu("nope");
		home.menu("g1");
		assertEquals(List.of("查询菜单信息失败", "没有绑定菜单对应的页面，请前往开发者门户菜单管理中设置！"), home.getNotifications("tip"));
	}

	@Test
	void qingMenusOpenThroughOpenPageUtilsOrTipWithoutAFormConfig() {
		FormView home = home("home");
		// Qing menus are addressed as id+"&qing"; the opened form's custom params are the stored
		// JSON plus appid.
		home.menu("q1&qing");
		FormView qing = FormRuntime.find("q1" + home.getPageId());
		assertEquals("bos_devpn_featurecard", qing.getFormShowParameter().getFormId());
		assertEquals(Map.of("x", "1", "appid", "home"), qing.getFormShowParameter().getCustomParams());
		assertEquals(List.of(), home.getNotifications("tip"));
		// A fresh home view keeps q1's empty tip list apart from q0's tip.
		FormView bad = home("home");
		bad.menu("q0&qing");
		assertEquals(List.of("没有找到轻分析动态编码为“home_missing”的动态表单，请前往轻分析动态表单管理中维护。"), bad.getNotifications("tip"));
	}

	@Test
	void comingSoonReplacesListedFormsOnlyWhileTheSwitchIsOn() {
		FormView home = home("home");
		try {
			// The switch is static, so finally restores it for other tests.
			NotificationUtils.isTobeContinued = true;
			home.menu("soon");
			assertEquals(List.of("敬请期待。"), home.getNotifications("tip"));
			assertNull(FormRuntime.find("bos_devpn_entityform"));
			assertEquals("home_form", click(home, "tab").getFormId(), "unlisted forms still open");
		} finally {
			NotificationUtils.isTobeContinued = false;
		}
		// With the switch off the same menu opens its form.
		assertEquals("bos_devpn_entityform", click(home, "soon").getFormId());
	}
}
