/*
 * Tests the extension-control form bos_devpn_extcontrol on the sample bill xo1 and its extension
 * xo1x, loaded from extensible/data.sql and extensible/meta.json. Tests open the form with custom
 * params and drive it with tree, tab, row, set, op and search calls. They then read back entry
 * columns, the lock lists the plugin keeps as JSON in the page cache, and the recorded proxy
 * calls. Helpers flatten entries and lock items into one-line strings. ext deserializes a metadata
 * map to read the ExtElements that ok or merge wrote into it.
 */
package kd.bos.newdevportal.extensible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.Item;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.FormMetadata;

/** Sample: bill xo1 (fields, entry, rules, four operations, layouts xo1_l2 and mobile xo1_m, a list) and its extension xo1x. */
class BusinessObjExtensiblePluginTest {
	private static final String FORM = "bos_devpn_extcontrol";

	@BeforeEach
	void setUp() {
		// The SQL data is loaded before the metadata, on a runtime reset so that earlier saves and
		// caches are gone.
		FormRuntime.reset();
		FormRuntime.sql("extensible/data.sql");
		FormRuntime.meta("extensible/meta.json");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> meta(int i) {
		try (InputStream in = BusinessObjExtensiblePluginTest.class.getResourceAsStream("/extensible/meta.json")) {
			return (Map<String, Object>) JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get(i);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException. A
	 * repeated key keeps its last value.
	 */
	private static FormView open(Object... kv) {
		Map<String, Object> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		return FormRuntime.open(FORM, p);
	}

	/**
	 * Joins the string value of field over every row with commas; an empty entry gives "".
	 */
	private static String col(FormView v, String entry, String field) {
		return v.getModel().getEntryEntity(entry).stream().map(r -> ((DynamicObject) r).getString(field))
				.collect(Collectors.joining(","));
	}

	/** Items as "id:prop=lock,..;id2:..", a prop named by its number when it has one. */
	private static String locks(List<Item> items) {
		// Example: item f_name with prop MustInput set to unlock gives "f_name:MustInput=unlock".
		// A null list gives null and an empty list gives "".
		return items == null ? null : items.stream().map(i -> i.getId() + ":" + i.getProps().stream()
				.map(p -> (p.getNumber() != null ? p.getNumber() : p.getId()) + "=" + p.getLockType())
				.collect(Collectors.joining(","))).collect(Collectors.joining(";"));
	}

	private static String locks(FormView v, String cacheKey) {
		// Returns null when the key was never cached and "" when the cache holds an empty list.
		String s = v.getPageCache().get(cacheKey);
		return s == null ? null : locks(SerializationUtils.fromJsonStringToList(s, Item.class));
	}

	private static String ext(Map<String, Object> map) {
		// Each element is printed as Type{locks}, joined with spaces. The result is null when the
		// map has no extension elements.
		AbstractMetadata m = new MetadataSerializer("BillFormModel").deserializeFromMap(map, null);
		List<ExtElement> es = m.getExtElements();
		return es == null ? null : es.stream().map(e -> e.getType() + "{" + locks(e.getItems()) + "}").collect(Collectors.joining(" "));
	}

	private static String lastCall(FormView v, String key, String method) {
		// The first argument of the last matching call, as text, or null when there was none.
		List<Object[]> calls = v.getProxy().calls(key, method);
		return calls.isEmpty() ? null : String.valueOf(calls.get(calls.size() - 1)[0]);
	}

	@Test
	void opensTheBillEditsLocksAndOkWritesThemIntoTheMaps() {
		Map<String, Object> em = meta(0);
		Map<String, Object> fm = meta(1);
		// Because the maps are passed in, ok writes the locks into these same instances and
		// returns them.
		FormView v = open("entityId", "xo1", "entitymeta", em, "formmeta", fm, "modelType", "BillFormModel");
		assertEquals("ext_ord 订单 BillFormModel kingdee 张三", String.join(" ", List.of("number", "name", "modeltype", "isv",
				"modifierid").stream().map(k -> (String) v.getModel().getValue(k)).toList()));
		// The tree node text is id:name(number), with children in brackets and nested entries
		// nested again.
		assertEquals("xo1:订单(ext_ord)[f_name:名称(ext_name), f_tags:标签(ext_tags), e1:明细(ext_entry)[f_qty:数量(ext_qty)]]",
				lastCall(v, "treeviewap", "addNode"));
		// Before any node is clicked the root's properties are listed, ordered by group 2, 3, 7.
		assertEquals("Name,Operations,KeepEntrySeqOrder", col(v, "entryfield", "propertynumber"), "sorted by group");
		assertEquals("2,3,7", col(v, "entryfield", "group"));
		assertEquals("lock,unlock,unlock", col(v, "entryfield", "extexplain"));
		v.tree("treeviewap", "f_name");
		assertEquals("Name,MaxLength,MustInput,Visible,DefValue", col(v, "entryfield", "propertynumber"));
		// Only MustInput carries a stored override; every other property shows defaults.
		assertEquals("defaults,defaults,unlock,defaults,defaults", col(v, "entryfield", "extcontrolfield"), "stored override");
		// Row 1 is MaxLength, which then appears as MaxLength=lock in the written Field element.
		v.set("extcontrolfield", "lock", 1);
		// This becomes RegisterOpPlugin false in the entity map. RegisterFormPlugin and
		// EnableGlobalExtLimits are not written at all.
		v.set("registopplugin", false);
		v.click("ok");
		assertTrue(v.isClosed());
		Map<?, ?> back = (Map<?, ?>) v.getReturnData();
		assertSame(em, back.get("entityMeta"));
		assertSame(fm, back.get("formMeta"));
		assertEquals("BillFormModel", back.get("modelType"));
		// Field, rule, operation, other-config and generic-extension locks go into the entity map,
		// and form rules go into the form map.
		assertEquals("Field{f_name:MustInput=unlock,MaxLength=lock} BizRule{xo1:r1=lock} Operation{op_save:permission=lock} "
				+ "OtherConfig{xo1:AddField=lock} GenericExt{save:GE1=unlock}", ext(em));
		assertEquals("FormRule{fa1:fr1=unlock}", ext(fm));
		assertEquals(false, em.get("RegisterOpPlugin"));
		assertNull(em.get("RegisterFormPlugin"));
		assertNull(fm.get("EnableGlobalExtLimits"));
	}

	@Test
	void fieldLocksBatchSetAndShowSub() {
		FormView v = open("entityId", "xo1");
		v.tree("treeviewap", "f_qty");
		// A field inside entry e1 does not list Visible.
		assertEquals("Name,MaxLength,MustInput,DefValue", col(v, "entryfield", "propertynumber"), "Visible hidden in an entry");
		v.set("extcontrolfield", "lock", 1);
		// Row 1 (MaxLength) adds an f_qty item after the stored f_name item.
		assertEquals("f_name:MustInput=unlock;f_qty:MaxLength=lock", locks(v, "fieldExtensibleList_cache"));
		v.set("extcontrolfield", "unlock", 1);
		assertEquals("f_name:MustInput=unlock;f_qty:MaxLength=unlock", locks(v, "fieldExtensibleList_cache"));
		v.set("extcontrolfield", "defaults", 1);
		// Setting defaults removes the prop, and an item left with no props is removed too.
		assertEquals("f_name:MustInput=unlock", locks(v, "fieldExtensibleList_cache"));
		// With no row selected the batch operation only shows a tip.
		v.op("donothing");
		assertEquals(List.of("请先选择一行数据。"), v.getNotifications("tip"));
		v.set("extcontrolfield", "unlock", 1);
		v.row("entryfield", 1);
		v.op("donothing");
		// With row 1 (unlock) selected, rows 1 to 3 take its value and row 0 keeps defaults. The
		// cache follows, listing only the non-default props.
		assertEquals("defaults,unlock,unlock,unlock", col(v, "entryfield", "extcontrolfield"));
		assertEquals("f_name:MustInput=unlock;f_qty:MaxLength=unlock,MustInput=unlock,DefValue=unlock",
				locks(v, "fieldExtensibleList_cache"));

		v.tree("treeviewap", "e1");
		v.set("showsub", true);
		// showsub lists e1's own two rows followed by the four rows of its child f_qty. The
		// elementname column is then set through setColumnProperty with true as its third
		// argument.
		assertEquals("e1,e1,f_qty,f_qty,f_qty,f_qty", col(v, "entryfield", "id"));
		assertEquals("明细(ext_entry)", col(v, "entryfield", "elementname").split(",")[0]);
		assertEquals("elementname", lastCall(v, "entryfield", "setColumnProperty"));
		assertEquals(true, v.getProxy().calls("entryfield", "setColumnProperty").stream().reduce((a, b) -> b).get()[2]);
		v.set("showsub", false);
		// Turning showsub off leaves only the node's own rows.
		assertEquals("e1,e1", col(v, "entryfield", "id"));
		assertEquals(false, v.getModel().getValue("showsub"));
	}

	@Test
	void businessRulesOtherConfigAndGlobalLimits() {
		FormView v = open("entityId", "xo1");
		v.tab("entitytabap", "businessrule");
		// Entry rules are listed before the entity rule, so row 0 is r2.
		assertEquals("r2,r1", col(v, "entrybusinessrules", "ruleid"), "entry rules first");
		assertEquals("defaults,lock", col(v, "entrybusinessrules", "extcontrolrule"));
		v.set("extcontrolrule", "unlock", 0);
		// Unlocking row 0 (r2) adds r2=unlock to the xo1 item after the stored r1=lock.
		assertEquals("xo1:r1=lock,r2=unlock", locks(v, "lockBusRules_cache"));
		v.set("extcontrolrule", "unlock", 1);
		v.set("extcontrolrule", "defaults", 0);
		assertEquals("xo1:r1=unlock", locks(v, "lockBusRules_cache"));
		v.set("extcontrolrule", "defaults", 1);
		// Setting every rule back to defaults leaves an empty list in the cache, not a missing
		// key.
		assertEquals("", locks(v, "lockBusRules_cache"));

		v.tab("entitytabap", "otherconfig");
		assertEquals("权限发布应用,新增字段", col(v, "otherconfigentry", "configname"));
		assertEquals("PermPublishApp,AddField", col(v, "otherconfigentry", "configkey"));
		assertEquals("lock,unlock", col(v, "otherconfigentry", "otherdesc"));
		assertEquals("defaults,lock", col(v, "otherconfigentry", "extcontrolother"));
		v.set("extcontrolother", "unlock", 0);
		v.set("extcontrolother", "defaults", 1);
		assertEquals("xo1:PermPublishApp=unlock", locks(v, "lockOtherConfig_cache"));

		v.set("enableglobalextlimits", true);
		// Turning the limit on asks for confirmation, and answering false resets the value.
		assertTrue(v.getConfirms().containsKey("enableglobalextlimits"));
		v.confirm("enableglobalextlimits", false);
		assertEquals(false, v.getModel().getValue("enableglobalextlimits"));
		// The reset to false raises no further confirmation.
		assertTrue(v.getConfirms().isEmpty(), "turning it off asks nothing");
		v.set("enableglobalextlimits", true);
		v.confirm("enableglobalextlimits", true);
		assertEquals(true, v.getModel().getValue("enableglobalextlimits"));
	}

	@Test
	void operationsAndTheirCustomControlDialog() {
		FormView v = open("entityId", "xo1");
		v.tab("entitytabap", "businessoper");
		assertEquals("save,audit,close,submit", col(v, "entrybusinessoper", "operationnumber"));
		assertEquals("lock,defaults,defaults,defaults", col(v, "entrybusinessoper", "permission"));
		assertEquals("lock,lock,lock,lock", col(v, "entrybusinessoper", "extexplain2"), "common rule for any model");
		assertEquals("unlock,lock,unlock,unlock", col(v, "entrybusinessoper", "combofield4"), "rule for audit only");
		// The log shows the customcontrol package on row 0 of the operation column.
		assertTrue(v.getLog().contains("package: entrybusinessoper.operationcolumnap[0]=[customcontrol]"));
		v.row("entrybusinessoper", 0);
		// Unlocking validation on op_save adds it after the stored permission=lock; after this
		// edit one showOperateItems call is recorded.
		v.set("validation", "unlock", 0);
		assertEquals("op_save:permission=lock,validation=unlock", locks(v, "lockOpRelated_cache"));
		assertEquals(1, v.getProxy().calls("entrybusinessoper", "showOperateItems").size(), "serverservice still defaults");

		// Opens devpn_opcontroldetail for the selected row's operation, op_save.
		v.op("customcontrol");
		FormView d = FormRuntime.current();
		assertEquals("devpn_opcontroldetail", d.getFormShowParameter().getFormId());
		assertEquals("op_save", d.getFormShowParameter().getCustomParam("opId"));
		d.set("extcontrol1", "unlock", 0);
		d.set("extcontrol2", "unlock", 0);
		// Commit stores only the rows set to unlock (v1, s1); v2, left at lock, is not stored.
		d.op("commit");
		assertEquals("op_save:permission=lock,validation=unlock,v1=unlock,s1=unlock", locks(v, "lockOpRelated_cache"),
				"unlocks stored, v2 (lock) not");
		v.op("customcontrol");
		d = FormRuntime.current();
		// On reopening the dialog shows the stored unlock for v1 and lock for v2, and setting v1
		// back to lock removes it.
		assertEquals("unlock,lock", col(d, "entryentity1", "extcontrol1"));
		d.set("extcontrol1", "lock", 0);
		d.op("commit");
		assertEquals("op_save:permission=lock,validation=unlock,s1=unlock", locks(v, "lockOpRelated_cache"));

		// Locking the whole serverservice column drops the single s1 entry and records one
		// hideOperateItems call.
		v.set("serverservice", "lock", 0);
		assertEquals("op_save:permission=lock,validation=unlock,serverservice=lock", locks(v, "lockOpRelated_cache"),
				"a locked column drops its single services");
		assertEquals(1, v.getProxy().calls("entrybusinessoper", "hideOperateItems").size());
		v.set("validation", "defaults", 0);
		v.set("serverservice", "defaults", 0);
		v.set("permission", "defaults", 0);
		// With every column back to defaults the op_save item disappears.
		assertEquals("", locks(v, "lockOpRelated_cache"));
		// The lock set on row 1 is still shown after the tab is opened again.
		v.set("network", "lock", 1);
		v.tab("entitytabap", "businessoper");
		assertEquals("defaults,lock,defaults,defaults", col(v, "entrybusinessoper", "network"));

		v.tab("entitytabap", "operationplugin");
		// The plug-in row references its operation as name(number).
		assertEquals("保存(save)", col(v, "entryoperplugins", "reference"));
		assertEquals("SaveOpPlugin", col(v, "entryoperplugins", "pluginname"));
	}

	@Test
	void genericExtensionCases() {
		FormView v = open("entityId", "xo1");
		v.tab("entitytabap", "genericextension");
		// Rows are grouped per operation, audit before save, each with GE1 and GE2.
		assertEquals("audit,audit,save,save", col(v, "entrygenextcase", "opkey"), "close has no service, submit a foreign ISV");
		assertEquals("GE1,GE2,GE1,GE2", col(v, "entrygenextcase", "genextnumber"));
		assertEquals("defaults,defaults,unlock,defaults", col(v, "entrygenextcase", "genext_control"));
		v.set("genext_control", "lock", 1);
		v.set("genext_control", "lock", 2);
		// Row 2 (save GE1) overwrites its stored unlock inside the existing save item. Row 1
		// (audit GE2) is added as a new item after it.
		assertEquals("save:GE1=lock;audit:GE2=lock", locks(v, "genericExtensionList_cache"));
		v.set("genext_control", "defaults", 2);
		// Setting save GE1 back to defaults empties the save item, which is removed.
		assertEquals("audit:GE2=lock", locks(v, "genericExtensionList_cache"));
		v.row("entrygenextcase", 1);
		v.op("genericext");
		// Running genericext with row 1 (lock) selected sets rows 1 to 3 to lock and leaves row 0
		// alone. Save GE1 and GE2 are appended after audit.
		assertEquals("defaults,lock,lock,lock", col(v, "entrygenextcase", "genext_control"));
		assertEquals("audit:GE2=lock;save:GE1=lock,GE2=lock", locks(v, "genericExtensionList_cache"));
	}

	@Test
	void layoutsPageRulesListAndPlugins() {
		FormView v = open("entityId", "xo1");
		// The layout combo stays hidden until the business type is layout.
		assertEquals(false, v.getVisible("layout"));
		v.set("businesstype", "layout");
		assertEquals(true, v.getVisible("type"));
		assertEquals(true, v.getVisible("layout"));
		// Combo items read id=name (number). xo1_m has no name, so its number is shown in its
		// place. The first layout, xo1, is selected.
		assertEquals("[xo1=订单 (ext_ord), xo1_l2=订单简版 (ext_ord_l2), xo1_m=ext_ord_m (ext_ord_m)]", lastCall(v, "layout", "setComboItems"));
		assertEquals("xo1", v.getModel().getValue("layout"));
		assertEquals("Name", col(v, "entryfield1", "propertynumber1"));
		v.tab("layouttabap", "pagerule");
		assertEquals("fr2,fr1", col(v, "entrypagerules", "ruleid2"));
		assertEquals("defaults,unlock", col(v, "entrypagerules", "extcontrolrule3"));
		v.set("extcontrolrule3", "lock", 0);
		v.set("extcontrolrule3", "defaults", 1);
		assertEquals("fa1:fr2=lock", locks(v, "lockPageRules_cache"));
		v.tab("layouttabap", "pluginmanage");
		// A script plug-in is listed under its script name rather than a class.
		assertEquals("OrdFormPlugin,订单脚本", col(v, "entryplugins", "pluginname2"), "a script plug-in shows its script name");

		// Switching layout reloads that layout's plug-ins and rules and hides fieldap.
		v.set("layout", "xo1_l2");
		assertEquals(false, v.getVisible("fieldap"));
		assertEquals("SimplePlugin", col(v, "entryplugins", "pluginname2"));
		assertEquals("fr3", col(v, "entrypagerules", "ruleid2"));
		// xo1_l2 has no list metadata, so the type reverts to form with a tip.
		v.set("type", "list");
		assertEquals("form", v.getModel().getValue("type"));
		assertEquals(List.of("列表元数据为空"), v.getNotifications("tip"));
		v.set("layout", "xo1_m");
		// A mobile layout hides the type choice.
		assertEquals(false, v.getVisible("type"), "mobile layouts are configured as form");
		// The property is cleared in finally so that the ISV id cannot leak into other tests even
		// when the assertion fails.
		System.setProperty("isv.id", "abc");
		try {
			FormView a = open("entityId", "xo1");
			a.set("businesstype", "layout");
			assertEquals(false, a.getVisible("layout"), "ISV abc has one layout of xo1: no combo");
		} finally {
			System.clearProperty("isv.id");
		}

		v.set("layout", "xo1");
		// In list mode the plug-in tab is hidden and the tree shows the list's controls.
		v.set("type", "list");
		assertEquals(false, v.getVisible("pluginmanage"));
		assertEquals("la1:订单列表(ext_ord_list)[lg1:列表(gridview)]", lastCall(v, "treeviewap1", "addNode"));
		assertEquals("lr1", col(v, "entrypagerules", "ruleid2"));
		assertEquals("lock", col(v, "entrypagerules", "extcontrolrule3"));
		v.set("extcontrolrule3", "unlock", 0);
		v.tree("treeviewap1", "lg1");
		assertEquals("Name,PageRow", col(v, "entryfield1", "propertynumber1"));
		v.set("extcontrolfield1", "unlock", 1);
		// List locks are kept under their own list cache keys, and the form's page-rule lock from
		// before is unchanged.
		assertEquals("la1:lr1=unlock", locks(v, "list_lockPageRules_cache"));
		assertEquals("lg1:PageRow=unlock", locks(v, "listFieldExtensibleList_cache"));
		assertEquals("fa1:fr2=lock", locks(v, "lockPageRules_cache"));
		v.set("type", "form");
		// Switching back to form shows the form's own locks again.
		assertEquals("lock,defaults", col(v, "entrypagerules", "extcontrolrule3"), "back on the form, its own locks");

		Map<String, Object> em = meta(0);
		Map<String, Object> fm = meta(1);
		// merge writes form rules into the form map and the list locks into the list metadata held
		// by the form's root BillFormAp.
		v.merge(em, fm);
		assertEquals("FormRule{fa1:fr2=lock}", ext(fm));
		FormMetadata list = ((BillFormAp) ((FormMetadata) new MetadataSerializer(null).deserializeFromMap(fm, null)).getRootAp())
				.getListMeta();
		assertEquals("FormRule{la1:lr1=unlock} Field{lg1:PageRow=unlock}",
				list.getExtElements().stream().map(e -> e.getType() + "{" + locks(e.getItems()) + "}").collect(Collectors.joining(" ")));
	}

	@Test
	void extensionLeavesOutWhatTheParentHas() {
		FormView v = open("entityId", "xo1x");
		// The parent node is shown disabled with only the extension's own field under it; that
		// field is focused and listed first.
		assertEquals("xo1:订单(ext_ord) (disabled)[f_x:备注(abc_note)]", lastCall(v, "treeviewap", "addNode"));
		assertEquals("f_x", lastCall(v, "treeviewap", "focusNode"));
		assertEquals("f_x", col(v, "entryfield", "id").split(",")[0]);
		// The operation-plugin switch is hidden for an extension.
		assertEquals(false, v.getVisible("registopplugin"));
		v.tab("entitytabap", "businessrule");
		assertEquals("r3", col(v, "entrybusinessrules", "ruleid"));
		v.tab("entitytabap", "businessoper");
		assertEquals("abc_sync", col(v, "entrybusinessoper", "operationnumber"));
		v.tab("entitytabap", "otherconfig");
		// Row 1 of the other-config entry is disabled for an extension.
		assertEquals(false, v.getEnable("extcontrolother", 1));
		v.set("businesstype", "layout");
		assertEquals(false, v.getVisible("layout"), "no layout combo for an extension");
		v.tab("layouttabap", "pagerule");
		assertEquals("fr9", col(v, "entrypagerules", "ruleid2"));
	}

	@Test
	void searchOldDesignerMergeAndReload() {
		FormView v = open("entityId", "xo1");
		// Each search moves to the next match in tree order and wraps after the last one. The
		// first recorded focusNode call is skipped, leaving the five that follow the searches.
		v.search("searchap", "ext_");
		v.search("searchap", "ext_");
		v.search("searchap", "ext_");
		v.search("searchap", "ext_");
		v.search("searchap", "ext_");
		assertEquals("[f_name, f_tags, e1, f_qty, f_name]", v.getProxy().calls("treeviewap", "focusNode").stream().skip(1)
				.map(a -> String.valueOf(a[0])).toList().toString());
		assertEquals("f_name", col(v, "entryfield", "id").split(",")[0]);
		// A search without a match shows a tip, marks the view changed and reloads the entry at
		// the root node.
		v.search("searchap", "zz");
		assertEquals(List.of("不存在与“zz”的相关数据。"), v.getNotifications("tip"));
		assertTrue(v.changed());
		assertEquals("xo1", col(v, "entryfield", "id").split(",")[0], "reloaded at the root");
		// With no form map the merge returns null.
		assertNull(v.merge(meta(0), null), "the three-map merge contributes nothing");

		Map<String, Object> em = meta(0);
		// Emptying ExtElements and setting the flag in the passed map shows that the old-designer
		// entrance reads its state from the map.
		em.put("ExtElements", List.of());
		em.put("EnableGlobalExtLimits", true);
		Map<String, Object> fm = meta(1);
		FormView o = open("entityId", "xo1", "entrance", "oldDesigner", "modelType", "BillFormModel", "entitymeta", em,
				"formmeta", fm);
		assertEquals(true, o.getVisible("flexpanelap5"));
		assertNull(o.getPageCache().get("fieldExtensibleList_cache"), "read from the map, not the store");
		assertEquals(true, o.getModel().getValue("enableglobalextlimits"));
		o.tree("treeviewap", "f_name");
		// The map's locks are empty, so every property shows defaults.
		assertEquals("defaults,defaults,defaults,defaults,defaults", col(o, "entryfield", "extcontrolfield"));
		Map<String, Object> em2 = meta(0);
		Map<String, Object> fm2 = meta(1);
		// The old-designer merge returns an empty map and writes into the maps themselves.
		// ExtElements is kept as a key with a null value, the flag comes from the model, and the
		// form is not closed.
		assertEquals(Map.of(), o.merge(em2, fm2));
		assertEquals("FormRule{fa1:fr1=unlock}", ext(fm2));
		assertTrue(em2.containsKey("ExtElements"));
		assertNull(em2.get("ExtElements"));
		assertEquals(true, em2.get("EnableGlobalExtLimits"));
		assertFalse(o.isClosed());
	}
}
