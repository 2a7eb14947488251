// Stand-in of the host platform: loads the validation types (validators) from the host table validation_type, cached.
package kd.bos.metadata.entity.validation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ValidationTypeLoader {
	public record ValidationType(String id, String name, String validatorClass) {
	}

	private static Map<String, ValidationType> cache;

	/** The validation types by id; read from the table on the first call after start or after resetCache. */
	public static synchronized Map<String, ValidationType> getValidationTypes() {
		if (cache == null) {
			cache = DB.query(DBRoute.meta, "select id, name, validatorclass from validation_type order by id", new SqlParameter[0], rs -> {
				Map<String, ValidationType> types = new LinkedHashMap<>();
				while (rs.next()) {
					types.put(rs.getString(1), new ValidationType(rs.getString(1), rs.getString(2), rs.getString(3)));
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
