/*
 * Layout pages of a business object: the forms the host's form design table records as built on
 * an entity.
 */
package kd.bos.newdevportal.page;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BizObjectLayoutPageUtils {

	private BizObjectLayoutPageUtils() {
	}

	/**
	 * Ids of the forms (the entity's own form and its layouts) whose entity is entityId; empty when
	 * there are none.
	 */
	public static List<String> getExtFormIds(String entityId) {
		SqlParameter[] params = { new SqlParameter(":fentityid", Types.VARCHAR, entityId) };
		return DB.query(DBRoute.meta, "select fid from t_meta_formdesign where fentityid = ?", params, rs -> {
			List<String> ids = new ArrayList<>(10);
			while (rs.next()) {
				ids.add(rs.getString(1));
			}
			return ids;
		});
	}
}
