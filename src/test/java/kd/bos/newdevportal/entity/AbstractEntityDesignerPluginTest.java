/*
 * Tests the entity designer plugin by opening the designer form through FormRuntime with bizappid
 * app1 and a cached model type of BillFormModel. Each test fires property events at the
 * formdesigner control and checks two things: which forms get shown, and which setProperty calls
 * reach the designer proxy. Both the shown-forms list and the recorded proxy calls only grow
 * during a test. For that reason the helpers compare counts and indexes, and every assertion
 * depends on the order of the calls before it.
 */
package kd.bos.newdevportal.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.designer.PropertyEditHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.list.ListShowParameter;

class AbstractEntityDesignerPluginTest {
	private FormView v;

	/**
	 * The runtime is reset before the designer is opened, so shown forms, page cache and proxy
	 * calls never carry over between tests. The cached BillFormModel is what later appears as the
	 * modelType custom param.
	 */
	@BeforeEach
	void setUp() {
		FormRuntime.reset();
		v = FormRuntime.open("bos_devpn_entitydesigner", Map.of("bizappid", "app1"));
		v.cache("modelType", "BillFormModel");
	}

	/**
	 * Counts the shown forms before firing a click on item f1 (meta type TextField, property
	 * Prop). It returns the form added by that click, or null when none opened, as with the DEL
	 * type. fastjson accepts the single-quoted JSON used by every caller.
	 */
	private FormShowParameter click(String param) {
		int before = v.getShownForms().size();
		v.prop("click", "formdesigner", "f1", "TextField", "Prop", JSON.parseObject(param));
		return v.getShownForms().size() == before ? null : v.getShownForms().get(before);
	}

	/**
	 * Every setProperty call recorded on formdesigner so far, in call order. Index 0 of each
	 * argument array is the value that was sent.
	 */
	private List<Object[]> setProperty() {
		return v.getProxy().calls("formdesigner", "setProperty");
	}

	@Test
	void propertyButtonOpensItsEditorAndItsResultGoesToTheDesigner() {
		// The editor's designermodeltype MobModel becomes the modelType client param, while the
		// cached BillFormModel stays in the custom params.
		FormShowParameter p = click("{'form':{'formId':'ide_plugins','designermodeltype':'MobModel'},'value':'v1','context':{'c':1}}");
		assertEquals("ide_plugins", p.getFormId());
		assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
		Map<String, Object> expected = new HashMap<>(Map.of("itemId", "f1", "designerPageId", v.getPageId(), "modelType",
				"BillFormModel", "metaType", "TextField", "propertyName", "Prop", "value", "v1", "hideJava", "true", "bizappid", "app1"));
		expected.put("context", Map.of("c", 1));
		assertEquals(expected, p.getCustomParams());
		assertEquals(Map.of("modelType", "MobModel", "modelver", "1"), p.getClientParams());
		// The click keeps the pending event under CACHE_KEY so that the editor's close callback
		// knows which item and property to write.
		assertNotNull(v.getPageCache().get(PropertyEditHelper.CACHE_KEY));
		// Closing with null return data must write nothing and must leave the cached event in
		// place.
		FormRuntime.current().close(null);
		assertTrue(setProperty().isEmpty(), "closing with nothing writes nothing");
		assertNotNull(v.getPageCache().get(PropertyEditHelper.CACHE_KEY), "and keeps the event");
		// Two more edits follow. One closes with a map and the other, a list form, closes with a
		// list of selected rows; both values reach setProperty unchanged and in order.
		click("{'form':{'formId':'ide_plugins'}}");
		FormRuntime.current().close(Map.of("value", "x"));
		click("{'form':{'formId':'bd_x','showType':'ListType'}}");
		FormRuntime.current().close(List.of(Map.of("id", "m1")));
		assertEquals(List.of(Map.of("value", "x"), List.of(Map.of("id", "m1"))), setProperty().stream().map(a -> a[0]).toList());
		// Once a returned value has been written, the cached event is removed.
		assertNull(v.getPageCache().get(PropertyEditHelper.CACHE_KEY));
	}

	@Test
	void listTypeOpensTheLookupListOfTheFormsF7ListForm() {
		// With width 800px and no height the inline css is "800pxx580px". The string 'true' counts
		// as multi-select, and without a listStyle the lookup list form bos_listf7 is used with
		// selectaction FieldEdit.
		ListShowParameter p = (ListShowParameter) click("{'form':{'formId':'bd_x','showType':'ListType','multiSelect':'true','width':'800px'}}");
		assertEquals(List.of("bos_listf7", "bd_x", "800pxx580px", true, true, "FieldEdit"), List.of(p.getFormId(), p.getBillFormId(),
				p.getOpenStyle().getInlineStyleCss().toString(), p.isLookUp(), p.isMultiSelect(), p.getCustomParam("selectaction")));
		// A listStyle switches to bos_list with no lookup and turns multi-select off even though
		// it is true. With only a height given, the default width 960px is used.
		p = (ListShowParameter) click("{'form':{'formId':'bd_x','showType':'ListType','multiSelect':true,'height':'1px','listStyle':'y'}}");
		assertEquals(List.of("bos_list", "960pxx1px", false, false), List.of(p.getFormId(), p.getOpenStyle().getInlineStyleCss().toString(),
				p.isLookUp(), p.isMultiSelect()));
		// The model type BaseFormModel overrides the listStyle: the lookup form bos_listf7 is kept
		// and modeltype is passed on as a custom param.
		p = (ListShowParameter) click("{'form':{'formId':'bd_x','showType':'ListType','modeltype':'BaseFormModel','listStyle':'y'}}");
		assertEquals(List.of("bos_listf7", true, "BaseFormModel"), List.of(p.getFormId(), p.isLookUp(), p.getCustomParam("modeltype")));
		assertNull(click("{'type':'DEL'}"), "del opens nothing");
	}

	@Test
	void aliasAndUpdateGoThroughTheConverterAndUpdaterTheStandInKnows() {
		// The alias is built from the last segment of each ClassName, so a.b.P1 and P2 give
		// "P1,P2".
		v.prop("alias", "formdesigner", "f1", "TextField", "Plugins",
				JSON.parseObject("{'form':{'formId':'ide_plugins'},'value':[{'ClassName':'a.b.P1'},{'ClassName':'P2'}]}"));
		v.prop("alias", "formdesigner", "f1", "TextField", "Other", JSON.parseObject("{'form':{'formId':'bd_none'},'value':1}"));
		// A comma-separated item id list fans out into one setProperty call per id, in the listed
		// order.
		v.prop("update", "formdesigner", "f1,f2", "TextField", "MustInput", Map.of("value", true));
		v.prop("update", "formdesigner", "f1", "TextField", "Other", Map.of("value", true));
		// Exactly three values are sent, so the alias for bd_none and the update of Other write
		// nothing.
		List<Object> sent = setProperty().stream().map(a -> a[0]).toList();
		assertEquals(3, sent.size());
		assertEquals("P1,P2", ((Map<?, ?>) sent.get(0)).get("alias"));
		assertEquals(List.of("f1", "Plugins", "TextField"), List.of(((Map<?, ?>) sent.get(0)).get("itemId"),
				((Map<?, ?>) sent.get(0)).get("propertyName"), ((Map<?, ?>) sent.get(0)).get("metaType")));
		assertEquals(List.of(Map.of("itemId", "f1", "propertyName", "MustInput", "value", true),
				Map.of("itemId", "f2", "propertyName", "MustInput", "value", true)), sent.subList(1, 3));
	}

	@Test
	@SuppressWarnings("unchecked")
	void previewInheritFlagsAndPreviewLanguageServeSubclasses() {
		AbstractEntityDesignerPlugin sub = v.getPlugin(AbstractEntityDesignerPlugin.class);
		// An empty number opens nothing.
		sub.preview("", "BillFormModel");
		assertTrue(v.getShownForms().isEmpty());
		sub.preview("abc_bill", "BillFormModel");
		// The blank language on the next line is ignored: the later mobile preview still carries
		// en_US, while the earlier PC preview used zh_CN.
		sub.switchPreviewLang("en_US");
		sub.switchPreviewLang(" ");
		sub.preview("abc_bill", "MobileBillFormModel");
		FormShowParameter pc = v.getShownForms().get(0), mob = v.getShownForms().get(1);
		assertEquals(List.of("abc_bill", ShowType.Modal, "zh_CN"), List.of(pc.getFormId(), pc.getOpenStyle().getShowType(),
				pc.getCustomParam("formConfigShowLang")));
		assertEquals(List.of("bos_mobilepreview", ShowType.NewWindow, "abc_bill", "MobileBillFormModel", "en_US", "true"),
				List.of(mob.getFormId(), mob.getOpenStyle().getShowType(), mob.getCustomParam("number"), mob.getCustomParam("modelType"),
						mob.getCustomParam("formConfigShowLang"), mob.getClientParams().get("preview")));
		// fillBackInheritProperty copies Inherit from the origin item with the same Id: a gets
		// true, b keeps its own true because the origin has none, and c is overwritten with false.
		// A target with no Items comes back empty.
		Map<String, Object> origin = JSON.parseObject("{'Items':[{'Id':'a','Inherit':true},{'Id':'b'},{'Id':'c','Inherit':false}]}");
		Map<String, Object> target = JSON.parseObject("{'Items':[{'Id':'a'},{'Id':'b','Inherit':true},{'Id':'c','Inherit':true}]}");
		assertEquals(JSON.parseObject("{'Items':[{'Id':'a','Inherit':true},{'Id':'b','Inherit':true},{'Id':'c','Inherit':false}]}"),
				sub.fillBackInheritProperty(origin, target));
		assertEquals(Map.of(), sub.fillBackInheritProperty(origin, new HashMap<>()));
	}
}
