/*
 * Tests the sample expression field on the bos_devpn_exprsample form: how MyExprField builds its
 * entity element and layout element, how its editor binds, posts and answers a click at run time,
 * and how MyExprFieldCreateUIPlugin answers a drop in the designer. Each test starts from a reset
 * runtime and a freshly opened form. Drops are checked through the calls the designer proxy
 * records, pairing the newest createEntityElement call with the newest createUIElement call.
 */
package kd.bos.newdevportal.domaindefine.sample.Field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.events.CreateUIByTypeEvent;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.metadata.CreateUIElementArgs;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.control.EntryAp;

class MyExprFieldTest {
	private FormView view;

	@BeforeEach
	void open() {
		// Reset first so the proxy calls, notifications and log hold only this test's activity.
		FormRuntime.reset();
		view = FormRuntime.open("bos_devpn_exprsample", Map.of());
	}

	@Test
	void createsFieldAndCustomControlIntoAContainer() {
		FormAp panel = new FormAp();
		panel.setId("panel1");
		CreateUIElementArgs args = new CreateUIElementArgs(panel);
		new MyExprField().createUIElements(args);
		// Exactly one entity element and one layout element come out, sharing key and id and tied
		// together by the field id.
		MyExprField field = (MyExprField) args.getEntityElements().get(0);
		MyExprFieldAp ap = (MyExprFieldAp) args.getUIElements().get(0);
		assertEquals("myexprfield", field.getKey());
		assertEquals("myexprfield", ap.getKey());
		assertEquals(field.getId(), ap.getId());
		assertEquals(field.getId(), ap.getFieldId());
		assertEquals("panel1", ap.getParentId());
		Map<String, Object> ctl = ap.createControl();
		assertEquals("customcontrol", ctl.get("type"));
		assertEquals("Expr field", ctl.get("title"));
		assertEquals("qhdfl_demo01", ((CtlSchemaInfo) ctl.get("schemaInfo")).getSchemaId());

		// Inside an entry container nothing is created at all.
		CreateUIElementArgs entry = new CreateUIElementArgs(new EntryAp());
		new MyExprField().createUIElements(entry);
		assertTrue(entry.getEntityElements().isEmpty() && entry.getUIElements().isEmpty());
	}

	@Test
	void editorBindsPostsAndAnswersClick() {
		assertInstanceOf(MyExprEditor.class, view.getControl("myexprfield"));
		assertInstanceOf(MyExprProp.class, view.getModel().getDataEntity().getDynamicObjectType().getProperties().get("myexprfield"));
		// The editor sends the field's value to the client as the property v.
		assertEquals("a + b", view.getProxy().property("myexprfield", "v"));
		// A post from the client writes through to the model.
		view.post("myexprfield", "c * d");
		assertEquals("c * d", view.getModel().getValue("myexprfield"));
		// A click answers with one tip notification and one setTitle call on the control.
		view.click("myexprfield");
		assertEquals(List.of("Hello world."), view.getNotifications("tip"));
		assertEquals("new title", view.getProxy().calls("myexprfield", "setTitle").get(0)[0]);
	}

	/** Drops an element of the type onto a container; returns what the designer was asked to create. */
	private List<Object[]> drop(String type, Map<String, Object> container) {
		FormDesigner designer = view.getControl("designer");
		new MyExprFieldCreateUIPlugin().createUIByType(new CreateUIByTypeEvent(designer, Map.of("type", type), container));
		// Each createEntityElement call is recorded as the parent id and the field map, and each
		// createUIElement call as the layout map and the container.
		List<Object[]> fields = view.getProxy().calls("designer", "createEntityElement");
		List<Object[]> aps = view.getProxy().calls("designer", "createUIElement");
		assertEquals(fields.size(), aps.size());
		// Only the newest pair is returned, because the proxy keeps the calls of earlier drops
		// made in the same test.
		return fields.isEmpty() ? fields : List.of(fields.get(fields.size() - 1), aps.get(aps.size() - 1));
	}

	@SuppressWarnings("unchecked")
	private void assertDrop(Map<String, Object> container, String apParent, Object fieldParent) {
		List<Object[]> made = drop("MyExprField", container);
		Map<String, Object> field = (Map<String, Object>) made.get(0)[1];
		Map<String, Object> ap = (Map<String, Object>) made.get(1)[0];
		// The parent id given with the field is the same one the layout element gets.
		assertEquals(apParent, made.get(0)[0]);
		assertEquals(List.of("MyExprField", "MyExprField", "myexprfield", fieldParent),
				List.of(field.get("_Type_"), field.get("FieldType"), field.get("Key"), String.valueOf(field.get("ParentId"))));
		assertEquals(List.of("MyExprFieldAp", "MyExprField", apParent, field.get("Id")),
				List.of(ap.get("_Type_"), ap.get("FieldType"), ap.get("ParentId"), ap.get("FieldId")));
		assertEquals(field.get("Id"), ap.get("Id"));
		// The dropped container map reaches createUIElement as its second argument.
		assertEquals(container, made.get(1)[1]);
	}

	@Test
	void designerDropCreatesFieldAndLayoutInTheRightContainer() {
		// A drop on a field lands in that field's parent; an entry field or the entry itself puts
		// both layout and field into the entry; a fieldset panel takes the drop itself.
		assertDrop(Map.of("_Type_", "FieldAp", "Id", "f1", "ParentId", "panel1"), "panel1", "null");
		assertDrop(Map.of("_Type_", "EntryFieldAp", "Id", "ef1", "ParentId", "entry1"), "entry1", "entry1");
		assertDrop(Map.of("_Type_", "EntryAp", "Id", "entry1", "ParentId", "tab1"), "entry1", "entry1");
		assertDrop(Map.of("_Type_", "FieldsetPanelAp", "Id", "panel1", "ParentId", "root"), "panel1", "null");
	}

	@Test
	void designerDropOfOtherTypesCreatesNothing() {
		assertTrue(drop("TextField", Map.of("_Type_", "FieldsetPanelAp", "Id", "panel1")).isEmpty());
		// Nothing was sent to the client designer either.
		assertFalse(view.getLog().stream().anyMatch(l -> l.startsWith("client: designer.")));
	}
}
