/*
 * Tests the business control form, which is opened per entity id against metadata loaded from
 * designer/entities.json. The form shows the root entity's business-control switches as model
 * values and saves edits back into the stored entity metadata. A refusal from the metadata writer
 * is shown as an error notification. Switches are hidden or disabled depending on the entity, and
 * the form's values can also be merged into a raw metadata map.
 */
package kd.bos.newdevportal.entity.designer.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;

class BusinessControlPluginTest {
	/**
	 * The order matters because the shown values are compared by position.
	 */
	private static final List<String> SWITCHES = List.of("enableimport", "botp", "isprint", "codenumber", "billtype", "voucher",
			"isqinganalysis", "nosearchenabled");

	@BeforeEach
	void setUp() {
		FormRuntime.reset();
		// Saves write into the loaded metadata, so each test resets and reloads it first.
		FormRuntime.meta("designer/entities.json");
	}

	private static FormView open(String entityId) {
		return FormRuntime.open("bos_devpn_bizcontrol", Map.of("entityId", entityId));
	}

	@Test
	void showsTheSwitchesAndSavesThemIntoTheStoredMetadata() {
		FormView v = open("d_bill");
		List<Object> shown = SWITCHES.stream().map(k -> v.getModel().getValue(k)).toList();
		assertEquals(List.of(false, true, true, false, false, false, true, false), shown);
		// Null means the plugin never set visibility, so billtype stays shown for a bill.
		assertNull(v.getVisible("billtype"));
		v.set("voucher", true);
		v.set("botp", false);
		v.click("save");
		assertEquals(List.of("保存成功。"), v.getNotifications("success"));
		EntityMetadata stored = (EntityMetadata) MetadataDao.readMeta("d_bill", MetaCategory.Entity);
		assertTrue(stored.getRootEntity().getBusinessControl().isVoucher());
		assertFalse(stored.getRootEntity().getBusinessControl().isBotp());
		// Saving replaces only the business controls; the operations of the stored entity survive.
		assertEquals("save", stored.getRootEntity().getOperations().get(0).getKey(), "the rest of the metadata is kept");
		assertEquals(true, open("d_bill").getModel().getValue("voucher"));
		// d_ext2 stores no business controls, and saving creates them.
		FormView none = open("d_ext2");
		none.set("botp", true);
		none.click("save");
		assertEquals(List.of("保存成功。"), none.getNotifications("success"), "an entity without business controls gets them");
		assertTrue(((EntityMetadata) MetadataDao.readMeta("d_ext2", MetaCategory.Entity)).getRootEntity().getBusinessControl().isBotp());
	}

	@Test
	void theWritersRefusalIsShownAsAnError() {
		FormView v = open("d_nokey");
		v.click("save");
		// Metadata without a key or number is rejected by the writer, and its message is shown as
		// an error rather than the success notice.
		assertEquals(List.of("元数据缺少标识或编码，不能保存。"), v.getNotifications("error"));
	}

	@Test
	void baseEntityHidesBillSwitchesAndSpecialLockDisablesWhatTheBaseHasOn() {
		FormView base = open("d_base");
		// A base entity hides the bill-only switches and their two labels.
		for (String k : List.of("billtype", "voucher", "labelap23", "labelap24")) {
			assertEquals(false, base.getVisible(k), k);
		}
		SWITCHES.forEach(k -> assertNull(base.getEnable(k), "no base, no lock: " + k));
		FormView unlocked = open("d_ext2");
		SWITCHES.forEach(k -> assertNull(unlocked.getEnable(k), "a base but no special lock: " + k));
		FormView ext = open("d_ext");
		// In d_ext only enableimport, botp and isprint are disabled; every other switch is left
		// untouched (null).
		SWITCHES.forEach(k -> assertEquals(List.of("enableimport", "botp", "isprint").contains(k) ? false : null, ext.getEnable(k), k));
	}

	@Test
	@SuppressWarnings("unchecked")
	void mergeModelKeepsOnlyTheKeptValueOfEachKey() {
		FormView v = open("d_bill");
		v.set("voucher", false);
		v.set("workflow", true);
		// Trace of the merge. Voucher, false in the model, is dropped. EnableImport becomes false.
		// BOTP, IsPrint and WorkFlow are written as true, IsQingAnalysis (true) is not written,
		// and the unknown key Other survives. So whether a key appears depends on the key and its
		// value.
		Map<String, Object> bc = new HashMap<>(Map.of("Voucher", true, "EnableImport", true, "Other", 1));
		v.merge(Map.of("Items", List.of(new HashMap<>(Map.of("Id", "d_bill", "BusinessControl", bc)))), null);
		assertEquals(Map.of("EnableImport", false, "BOTP", true, "IsPrint", true, "WorkFlow", true, "Other", 1), bc);
		// An item without BusinessControl gets a new one. After enableimport is set true it is
		// absent, and IsQingAnalysis appears once set false.
		Map<String, Object> main = new HashMap<>(Map.of("Id", "d_bill"));
		v.set("enableimport", true);
		v.set("isqinganalysis", false);
		v.merge(Map.of("Items", List.of(main)), null);
		assertEquals(Map.of("IsQingAnalysis", false, "BOTP", true, "IsPrint", true, "WorkFlow", true),
				(Map<String, Object>) main.get("BusinessControl"));
	}
}
