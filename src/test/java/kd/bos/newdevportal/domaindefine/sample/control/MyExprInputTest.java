/*
 * Tests the MyExprInput sample control on bos_devpn_exprsample: a control with a field key is
 * bound to the txt field, shows and writes its value and answers a click, while a control without
 * one is bound to nothing.
 */
package kd.bos.newdevportal.domaindefine.sample.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

class MyExprInputTest {
	private FormView view;

	@BeforeEach
	void open() {
		FormRuntime.reset();
		view = FormRuntime.open("bos_devpn_exprsample", Map.of());
	}

	@Test
	void inputBoundToTextFieldBindsPostsAndAnswersClick() {
		MyExprInput input = view.getControl("exprinput");
		assertEquals("txt", input.getFieldKey());
		assertEquals(List.of("exprinput"), view.getFormMetadata().getBinderMap().get("txt"));
		// The bound control sends the txt field's value to the client as the property v.
		assertEquals("x > 1", view.getProxy().property("exprinput", "v"));
		view.post("exprinput", "y < 2");
		assertEquals("y < 2", view.getModel().getValue("txt"));
		view.click("exprinput");
		assertEquals(List.of("Hello world."), view.getNotifications("tip"));
		assertEquals("new title", view.getProxy().calls("exprinput", "setTitle").get(0)[0]);
	}

	@Test
	void inputWithoutTextFieldIdBindsNothing() {
		MyExprInput input = view.getControl("exprfree");
		assertNull(input.getFieldKey());
		assertNull(view.getProxy().property("exprfree", "v"));
		view.post("exprfree", "zzz");
		// The post to the unbound control leaves txt at the value it had before.
		assertEquals("x > 1", view.getModel().getValue("txt"));
	}
}
