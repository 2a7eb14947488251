/*
 * Tests the dialog that edits ShowF7Parameter: opened with the parameter as JSON in "opParameter",
 * it shows the named form, and OK returns the parameter as JSON and closes; with no form chosen,
 * OK shows a tip instead.
 */
package kd.bos.newdevportal.domaindefine.sample.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

class ShowF7ListParamPluginTest {
	@BeforeAll
	static void data() {
		// merge keeps a single bos_formmeta row for the sample form however often the suite runs,
		// so the form field can load it by number.
		DB.execute(DBRoute.meta, "merge into bos_formmeta (id, number, name) key (id) values ('S4FORM1', 'bos_devpn_exprsample', 'Expression samples')");
	}

	@BeforeEach
	void reset() {
		FormRuntime.reset();
	}

	@Test
	void showsStoredFormAndReturnsItsNumberAndF7ListForm() {
		FormView v = FormRuntime.open("bos_devpn_showf7param", Map.of("opParameter", "{\"form\":\"bos_devpn_exprsample\"}"));
		assertEquals("bos_devpn_exprsample", ((DynamicObject) v.getModel().getValue("form")).getString("number"));
		v.click("btnok");
		// The F7 list form id is the form number with _f7 appended.
		assertEquals("{\"f7ListFormId\":\"bos_devpn_exprsample_f7\",\"form\":\"bos_devpn_exprsample\"}", v.getReturnData());
		assertTrue(v.isClosed());
	}

	@Test
	void okWithoutFormRefuses() {
		FormView v = FormRuntime.open("bos_devpn_showf7param", Map.of());
		assertNull(v.getModel().getValue("form"));
		v.click("btnok");
		// The tip is the only effect: there is no return data and the dialog stays open.
		assertEquals(List.of("请输入需要打开的表单。"), v.getNotifications("tip"));
		assertNull(v.getReturnData());
		assertFalse(v.isClosed());
	}
}
