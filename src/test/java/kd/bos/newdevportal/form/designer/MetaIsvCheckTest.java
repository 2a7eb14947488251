/*
 * Checks MetaIsvCheck, which compares a designer's new metadata map with its original JSON and,
 * when an added or changed key, column or table name lacks the prefix built from the isv.id system
 * property, opens the bos_devpn_isvcheckresult form listing each offender and returns false. Each
 * test starts from a reset FormRuntime with isv.id set to "abc" and an open entity designer. Both
 * metadata versions come from the ORIGIN and NEW templates with a chosen ParentId, and rows()
 * reads the result form back into a sorted map. tearDown clears both system properties so one
 * test's settings never reach the next.
 */
package kd.bos.newdevportal.form.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

class MetaIsvCheckTest {
	/**
	 * The %s slot takes the ParentId that map() supplies, so one template serves both blank-parent
	 * and inherited bills; c4 starts as key "old" on column "fold".
	 */
	private static final String ORIGIN = "{'modelType':'BillFormModel','formMeta':{'Id':'d5','Key':'abc_bill','ParentId':'%s','Items':["
			+ "{'_Type_':'BillFormAp','Id':'d5','Key':'abc_bill','ListMeta':{'Items':[{'_Type_':'ListFormAp','Id':'l0','Key':'list'}]}},"
			+ "{'_Type_':'FieldAp','Id':'c1','Key':'qty'}]},'entityMeta':{'Id':'d5','Items':["
			+ "{'_Type_':'BillEntity','Id':'e0','Key':'abc_bill','TableName':'t_bill'},{'_Type_':'TextField','Id':'c1','Key':'qty','FieldName':'fqty'},"
			+ "{'_Type_':'TextField','Id':'c4','Key':'old','FieldName':'fold'}]}}";
	/** c1 control renamed, c2 new without prefixes, c3 new with them, c4 field key renamed, en1 and m1 new tables, l2/l3 new list grids. */
	private static final String NEW = "{'modelType':'BillFormModel','formMeta':{'Id':'d5','Key':'abc_bill','ParentId':'%s','Items':["
			+ "{'_Type_':'BillFormAp','Id':'d5','Key':'abc_bill','ListMeta':{'Items':[{'_Type_':'ListFormAp','Id':'l0','Key':'list'},"
			+ "{'_Type_':'ListGridViewAp','Id':'l2','Key':'GridView'},{'_Type_':'ListGridViewAp','Id':'l3','Key':'mygrid'}]}},"
			+ "{'_Type_':'FieldAp','Id':'c1','Key':'qty2'},{'_Type_':'FieldAp','Id':'c2','Key':'price','Name':'单价'},"
			+ "{'_Type_':'FieldAp','Id':'c3','Key':'ABC_amount'}]},'entityMeta':{'Id':'d5','Items':["
			+ "{'_Type_':'BillEntity','Id':'e0','Key':'abc_bill','TableName':'t_bill'},{'_Type_':'TextField','Id':'c1','Key':'qty','FieldName':'fqty'},"
			+ "{'_Type_':'TextField','Id':'c2','Key':'price','FieldName':'fprice','Name':'单价'},"
			+ "{'_Type_':'TextField','Id':'c3','Key':'abc_amount','FieldName':'FK_ABC_AMOUNT'},{'_Type_':'TextField','Id':'c4','Key':'new1','FieldName':'fold'},"
			+ "{'_Type_':'EntryEntity','Id':'en1','Key':'abc_entry','TableName':'t_entry'},"
			+ "{'_Type_':'MulBasedataField','Id':'m1','Key':'abc_tags','FieldName':'fk_abc_tags','TableName':'t_tags'}]}}";
	/**
	 * The form the result page opens over; a test that checks twice must reopen it after a reset.
	 */
	private FormView designer;

	@BeforeEach
	void setUp() {
		FormRuntime.reset();
		System.setProperty("isv.id", "abc");
		designer = FormRuntime.open("bos_devpn_entitydesigner", Map.of());
	}

	@AfterEach
	void tearDown() {
		System.clearProperty("isv.id");
		System.clearProperty("designer_isv_check");
	}

	/**
	 * The templates use single quotes, which fastjson's parser accepts, so the JSON stays readable
	 * inside Java strings.
	 */
	private static Map<String, Object> map(String json, String parentId) {
		return JSON.parseObject(String.format(json, parentId));
	}

	/**
	 * Passes the new side as a map and the original as a JSON string, with the given option, for
	 * the same ParentId on both sides.
	 */
	private boolean check(String parentId, OperateOption option) {
		return MetaIsvCheck.check(designer, map(NEW, parentId), JSON.toJSONString(map(ORIGIN, parentId)), option);
	}

	/** The result form's rows by the item's control, table or column: "name|metatype|control|table|field|descriptions". */
	private Map<String, String> rows() {
		FormView result = FormRuntime.current();
		assertEquals("bos_devpn_isvcheckresult", result.getFormShowParameter().getFormId());
		Map<String, String> rows = new TreeMap<>();
		for (Object o : result.getModel().getEntryEntity("entryentity")) {
			DynamicObject r = (DynamicObject) o;
			List<String> cols = List.of("name", "metatype", "control", "table", "field", "descriptions").stream().map(r::getString).toList();
			// Control, table and field are joined into the key, so an item flagged for both its
			// key and its column (price with fprice) forms one row "pricefprice"; the TreeMap
			// keeps keySet in sorted order for the list comparisons.
			rows.put(cols.get(2) + cols.get(3) + cols.get(4), String.join("|", cols));
		}
		return rows;
	}

	@Test
	void checkStopsTheSaveAndListsEachItemOnceWithAllItsMessages() {
		// With isv "abc" the prefixes are "abc_" for keys, "fk_abc_" for columns and "tk_abc_" for
		// tables. qty2 (renamed control), price/fprice, t_entry, t_tags and mygrid are flagged,
		// while ABC_amount and FK_ABC_AMOUNT pass despite their case, and unchanged items (qty,
		// list) are skipped. The two messages for price share one row, joined by "\r\n".
		assertFalse(MetaIsvCheck.check(designer, map(NEW, ""), JSON.toJSONString(map(ORIGIN, ""))));
		assertEquals(Map.of("qty2", "|表单|qty2|||标识“qty2”不符合二开的前缀规范：“abc_”，请修改。",
				"pricefprice", "单价|表单|price||fprice|标识“price”不符合二开的前缀规范：“abc_”，请修改。\r\n字段名“fprice”不符合规范：“fk_abc_”，请修改。",
				"t_entry", "|表单||t_entry||表名“t_entry”不符合规范：“tk_abc_”，请修改。",
				"t_tags", "|表单||t_tags||表名“t_tags”不符合规范：“tk_abc_”，请修改。",
				"mygrid", "|列表|mygrid|||标识“mygrid”不符合二开的前缀规范：“abc_”，请修改。"), rows());
	}

	@Test
	void ignoreEntitySkipsColumnsAndTablesAndOnlyABlankBillKeepsDefaultListKeys() {
		OperateOption ignore = OperateOption.create();
		ignore.setVariableValue("ignoreEntity", "true");
		// ignoreEntity drops the column and table rows, leaving only the three key rows.
		assertFalse(check("", ignore));
		assertEquals(List.of("mygrid", "price", "qty2"), List.copyOf(rows().keySet()));
		// The result form is now current, so the runtime is reset and a fresh designer opened
		// before the second run.
		FormRuntime.reset();
		designer = FormRuntime.open("bos_devpn_entitydesigner", Map.of());
		// With a parent bill set, the default list key GridView is flagged as well, unlike the
		// blank-parent run above.
		assertFalse(check("base_bill", ignore));
		assertEquals(List.of("GridView", "mygrid", "price", "qty2"), List.copyOf(rows().keySet()));
	}

	@Test
	void checkEntityChecksFieldKeysColumnsAndTables() {
		// checkEntity takes the original as a map and reports the renamed field key new1 plus
		// columns and tables, but not form controls or list grids.
		assertFalse(MetaIsvCheck.checkEntity(designer, map(NEW, ""), map(ORIGIN, "")));
		assertEquals(List.of("new1", "pricefprice", "t_entry", "t_tags"), List.copyOf(rows().keySet()));
	}

	@Test
	void exemptionsPass() {
		// A PrintModel is exempt from both checks.
		Map<String, Object> print = map(NEW, "");
		print.put("modelType", "PrintModel");
		assertTrue(MetaIsvCheck.check(designer, print, JSON.toJSONString(map(ORIGIN, ""))), "print model");
		assertTrue(MetaIsvCheck.checkEntity(designer, print, map(ORIGIN, "")), "print model");
		// An empty original (string or map) means a new form, which both checks let through.
		assertTrue(MetaIsvCheck.check(designer, map(NEW, ""), ""), "new form");
		assertTrue(MetaIsvCheck.checkEntity(designer, map(NEW, ""), Map.of()), "new form");
		// Checking ORIGIN against itself finds nothing new or changed.
		assertTrue(MetaIsvCheck.check(designer, map(ORIGIN, ""), JSON.toJSONString(map(ORIGIN, ""))), "untouched items");
		// Neither of these isv ids triggers either check.
		for (String isv : List.of("kingdee", "1abc")) {
			System.setProperty("isv.id", isv);
			assertTrue(check("", OperateOption.create()), isv);
			assertTrue(MetaIsvCheck.checkEntity(designer, map(NEW, ""), map(ORIGIN, "")), isv);
		}
		System.setProperty("isv.id", "abc");
		// The designer_isv_check parameter set to "false" turns both checks off.
		System.setProperty("designer_isv_check", "false");
		assertTrue(check("", OperateOption.create()), "public parameter off");
		assertTrue(MetaIsvCheck.checkEntity(designer, map(NEW, ""), map(ORIGIN, "")), "public parameter off");
		// None of the exempt cases above opened a result form.
		assertEquals(List.of(), designer.getShownForms());
	}
}
