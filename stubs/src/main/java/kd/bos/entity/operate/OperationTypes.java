// Stand-in of the host platform: the operation types an app can use, read from the host table operation_type.
package kd.bos.entity.operate;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OperationTypes {
	private final Map<String, OperationType> types = new LinkedHashMap<>();

	/** The platform's types (no bizapp) and those the app adds, read anew on each call. */
	public static OperationTypes load(String bizAppNumber) {
		OperationTypes result = new OperationTypes();
		String sql = "select id, name, opserviceclass from operation_type where bizapp is null or bizapp = ? order by id";
		SqlParameter[] params = { new SqlParameter(":bizapp", Types.VARCHAR, bizAppNumber) };
		return DB.query(DBRoute.meta, sql, params, rs -> {
			while (rs.next()) {
				result.types.put(rs.getString(1), new OperationType(rs.getString(1), rs.getString(2), rs.getString(3)));
			}
			return result;
		});
	}

	public OperationType get(String id) {
		return types.get(id);
	}
}
