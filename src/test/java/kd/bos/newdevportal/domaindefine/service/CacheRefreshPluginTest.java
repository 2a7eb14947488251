/*
 * Tests that the save plug-ins for operation rule types and validator types make their loaders
 * read the table again. check warms a loader's cache, inserts a row behind its back, and expects
 * the row to show up only after the plug-in's after-transaction hook runs.
 */
package kd.bos.newdevportal.domaindefine.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.metadata.entity.validation.ValidationTypeLoader;

class CacheRefreshPluginTest {
	private static void check(AbstractOperationServicePlugIn plugin, String table, Supplier<Map<String, ?>> load) {
		// Warms the cache so the next read is served from memory.
		load.get();
		DB.execute(DBRoute.meta, "insert into " + table + " (id, name) values ('s5_new', 'New type')");
		try {
			assertFalse(load.get().containsKey("s5_new"), "cached before the operation");
			// Runs with no entities, so the refresh cannot depend on what was saved.
			plugin.afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[0], "save"));
			assertTrue(load.get().containsKey("s5_new"), "loaded again after the operation");
		} finally {
			DB.execute(DBRoute.meta, "delete from " + table + " where id = 's5_new'");
			// Refreshes again after the delete so later readers do not see the removed row.
			plugin.afterExecuteOperationTransaction(new AfterOperationArgs(new DynamicObject[0], "save"));
		}
	}

	@Test
	void savingRuleTypesRefreshesTheirCache() {
		check(new OperationRuleChangePlugin(), "op_bizrule_type", OpBizRuleTypeLoader::getOpBizRuleTypes);
	}

	@Test
	void savingValidatorsRefreshesTheirCache() {
		check(new ValidatorChangePlugin(), "validation_type", ValidationTypeLoader::getValidationTypes);
	}
}
