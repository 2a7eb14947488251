/*
 * Tests the operation detail dialog devpn_opcontroldetail. For one operation it lists validation
 * rows and server-service rows, each with a lock column, and hides or shows these sections by the
 * operation's column locks. When opened from a parent page it takes current locks from the
 * parent's lockOpRelated_cache and presets lock on anything without one. Commit returns opId with
 * a per-row lock map for each section and closes the dialog; other operations leave it open.
 */
package kd.bos.newdevportal.extensible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;

class OperationControlDetailPluginTest {
	@BeforeEach
	void setUp() {
		FormRuntime.reset();
		FormRuntime.meta("designer/entities.json");
	}

	/**
	 * Returns a list rather than a joined string, so tests can check row counts and exact order.
	 */
	private static List<String> column(FormView v, String entry, String field) {
		return v.getModel().getEntryEntity(entry).stream().map(r -> ((DynamicObject) r).getString(field)).toList();
	}

	@Test
	void childListsTheOperationsRowsWithTheParentsLocksAndCommitsThem() {
		FormView parent = FormRuntime.open("bos_devpn_entitydesigner", Map.of());
		// Parent locks for op1: v1 defaults, v2 unlock, and the validation column locked. op2 has
		// no props.
		parent.getPageCache().put("lockOpRelated_cache", "[{\"id\":\"op1\",\"props\":[{\"id\":\"v1\",\"lockType\":\"defaults\"},"
				+ "{\"id\":\"v2\",\"lockType\":\"unlock\"},{\"id\":\"validation\",\"lockType\":\"lock\"}]},{\"id\":\"op2\",\"props\":[]}]");
		FormShowParameter p = new FormShowParameter();
		p.setFormId("devpn_opcontroldetail");
		p.setCustomParam("opId", "op1");
		p.setCustomParam("entityId", "d_bill");
		parent.showForm(p);
		FormView v = FormRuntime.current();
		assertEquals(List.of("必录校验", "唯一性校验"), column(v, "entryentity1", "ruledesc"));
		assertEquals(List.of("v1", "v2"), column(v, "entryentity1", "ruleid"));
		// A stored defaults is shown as lock, while v2 keeps its stored unlock.
		assertEquals(List.of("lock", "unlock"), column(v, "entryentity1", "extcontrol1"), "defaults shown as lock");
		assertEquals(List.of("反写上游"), column(v, "entryentity2", "serverdesc"));
		assertEquals(List.of("lock"), column(v, "entryentity2", "extcontrol2"));
		// The validation column's lock in the parent hides the validation section. serverservice,
		// with no lock of its own, is left untouched.
		assertEquals(false, v.getVisible("validation"));
		assertNull(v.getVisible("serverservice"), "its own lock is defaults");
		v.set("extcontrol2", "unlock", 0);
		v.op("other");
		assertFalse(v.isClosed());
		v.op("commit");
		// The returned data holds every row's value, lock included, not only the rows that
		// changed.
		assertEquals(Map.of("opId", "op1", "validation", Map.of("v1", "lock", "v2", "unlock"), "serverservice", Map.of("s1", "unlock")),
				v.getReturnData());
		assertTrue(v.isClosed());
	}

	@Test
	void aFreshOperationShowsLockAndTheParentStoresOnlyItsUnlock() {
		FormRuntime.sql("extensible/data.sql");
		FormRuntime.meta("extensible/meta.json");
		FormView parent = FormRuntime.open("bos_devpn_extcontrol", Map.of("entityId", "xo1"));
		parent.tab("entitytabap", "businessoper");
		parent.row("entrybusinessoper", 1);
		parent.op("customcontrol");
		FormView v = FormRuntime.current();
		assertEquals("op_audit", v.getFormShowParameter().getCustomParam("opId"));
		// op_audit has no stored locks, so every row starts at lock.
		assertEquals(List.of("lock", "lock"), column(v, "entryentity1", "extcontrol1"));
		assertEquals(List.of("lock"), column(v, "entryentity2", "extcontrol2"));
		v.set("extcontrol1", "unlock", 0);
		v.op("commit");
		assertEquals(Map.of("opId", "op_audit", "validation", Map.of("v3", "unlock", "v4", "lock"), "serverservice", Map.of("s3", "lock")),
				v.getReturnData());
		// The parent keeps the existing op_save item and appends op_audit with only the v3 unlock;
		// v4 and s3, still lock, are not stored.
		assertEquals("[{\"id\":\"op_save\",\"props\":[{\"id\":\"permission\",\"lockType\":\"lock\"}]},"
				+ "{\"id\":\"op_audit\",\"props\":[{\"id\":\"v3\",\"lockType\":\"unlock\"}]}]", parent.getPageCache().get("lockOpRelated_cache"));
	}

	@Test
	void aloneItPresetsLockAndAnUnknownOperationHasNoRows() {
		// Opened alone, without a parent page, every row starts at lock and the validation
		// section's visibility is never set.
		FormView v = FormRuntime.open("devpn_opcontroldetail", Map.of("opId", "op1", "entityId", "d_bill"));
		assertEquals(2, v.getModel().getEntryEntity("entryentity1").size());
		assertEquals(List.of("lock", "lock"), column(v, "entryentity1", "extcontrol1"));
		assertNull(v.getVisible("validation"));
		// An unknown operation has no rows, and commit still returns opId with two empty maps.
		FormView none = FormRuntime.open("devpn_opcontroldetail", Map.of("opId", "nope", "entityId", "d_bill"));
		assertEquals(0, none.getModel().getEntryEntity("entryentity1").size());
		none.op("commit");
		Map<String, Object> empty = new HashMap<>(Map.of("opId", "nope", "validation", Map.of(), "serverservice", Map.of()));
		assertEquals(empty, none.getReturnData());
	}
}
