// Stand-in of the host platform: loads the business rule types of operations from the host table op_bizrule_type, cached.
package kd.bos.entity.operate.bizrule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OpBizRuleTypeLoader {
	public record OpBizRuleType(String id, String name, String ruleClass) {
	}

	private static Map<String, OpBizRuleType> cache;

	/** The rule types by id; read from the table on the first call after start or after resetCache. */
	public static synchronized Map<String, OpBizRuleType> getOpBizRuleTypes() {
		if (cache == null) {
			cache = DB.query(DBRoute.meta, "select id, name, ruleclass from op_bizrule_type order by id", new SqlParameter[0], rs -> {
				Map<String, OpBizRuleType> types = new LinkedHashMap<>();
				while (rs.next()) {
					types.put(rs.getString(1), new OpBizRuleType(rs.getString(1), rs.getString(2), rs.getString(3)));
				}
				return Collections.unmodifiableMap(types);
			});
		}
		return cache;
	}

	public static synchronized void resetCache() {
		cache = null;
	}
}
