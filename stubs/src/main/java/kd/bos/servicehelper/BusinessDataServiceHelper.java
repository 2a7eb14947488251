// Stand-in of the host platform: loads entity rows from the H2 table named after the entity.
package kd.bos.servicehelper;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Rows become DynamicObjects whose properties are the selected columns (lower case) plus id. A
 * text column holding a JSON map of language codes to texts is read as an OrmLocaleValue. A column
 * whose schema comment is "ref:<entity>" holds the id of a basedata row and is read as that row
 * (whose own references hold only their ids), or as an object with only the id when no such row
 * exists; a blank id is null. The cache variants hold whole objects, so they read every column
 * whatever the selection.
 */
public class BusinessDataServiceHelper {
	private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return load(entityName, selectProperties, filters, null);
	}

	/** orderBy: comma separated "property [asc|desc]". */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
		return query(entityName, selectProperties, filters, orderBy, true).toArray(new DynamicObject[0]);
	}

	/** The matching objects by primary key, in table order. */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		Map<Object, DynamicObject> map = new LinkedHashMap<>();
		for (DynamicObject o : query(entityName, "*", filters, null, true)) {
			map.put(o.getPkValue(), o);
		}
		return map;
	}

	/** The first matching object, or null. */
	public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
		List<DynamicObject> rows = query(entityName, "*", filters, null, true);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
		return loadSingleFromCache(entityName, selectProperties, new QFilter[] { new QFilter("id", "=", pk) });
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return loadSingleFromCache(pk, entityName, "*");
	}

	private static List<DynamicObject> query(String entityName, String selectProperties, QFilter[] filters, String orderBy,
			boolean resolveRefs) {
		if (!entityName.matches(NAME)) {
			throw new IllegalArgumentException("Bad entity name: " + entityName);
		}
		StringBuilder sql = new StringBuilder("select ");
		if (selectProperties == null || selectProperties.trim().isEmpty() || "*".equals(selectProperties.trim())) {
			sql.append('*');
		} else {
			List<String> cols = new ArrayList<>();
			cols.add("id");
			for (String p : selectProperties.split(",")) {
				String col = column(p.trim());
				if (!col.isEmpty() && !cols.contains(col)) {
					cols.add(col);
				}
			}
			sql.append('"').append(String.join("\",\"", cols)).append('"');
		}
		List<Object> params = new ArrayList<>();
		sql.append(" from ").append(entityName).append(" where ").append(QFilter.toSql(filters, params));
		if (orderBy != null && !orderBy.trim().isEmpty()) {
			List<String> orders = new ArrayList<>();
			for (String o : orderBy.trim().split("\\s*,\\s*")) {
				String[] parts = o.split("\\s+");
				String dir = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? " desc" : "";
				orders.add('"' + column(parts[0]) + '"' + dir);
			}
			sql.append(" order by ").append(String.join(",", orders));
		}
		return DB.query(DBRoute.meta, sql.toString(), params.toArray(), rs -> read(entityName, rs, resolveRefs));
	}

	private static String column(String property) {
		String p = property.toLowerCase().replaceFirst("\\.id$", "");
		if (!p.isEmpty() && !p.matches(NAME)) {
			throw new IllegalArgumentException("Bad property: " + property);
		}
		return p;
	}

	private static List<DynamicObject> read(String entityName, ResultSet rs, boolean resolveRefs) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		DynamicObjectType type = new DynamicObjectType(entityName);
		Map<String, String> refs = DB.query(DBRoute.meta,
				"select column_name, remarks from information_schema.columns where table_name = ? and remarks like 'ref:%'",
				new Object[] { entityName.toLowerCase() }, r -> {
					Map<String, String> m = new HashMap<>();
					while (r.next()) {
						m.put(r.getString(1).toLowerCase(), r.getString(2).substring(4).trim());
					}
					return m;
				});
		DynamicProperty[] props = new DynamicProperty[md.getColumnCount()];
		for (int i = 0; i < props.length; i++) {
			String col = md.getColumnLabel(i + 1).toLowerCase();
			props[i] = type.addProperty(new DynamicProperty(col,
					refs.containsKey(col) ? DynamicObject.class : Class.forName(md.getColumnClassName(i + 1)), null));
		}
		List<DynamicObject> rows = new ArrayList<>();
		while (rs.next()) {
			DynamicObject row = new DynamicObject(type);
			for (int i = 0; i < props.length; i++) {
				Object v = rs.getObject(i + 1);
				String ref = refs.get(props[i].getName());
				if (ref != null) {
					v = v == null || v.toString().trim().isEmpty() ? null : reference(ref, v, resolveRefs);
				} else {
					v = v instanceof Clob ? localeValue(rs.getString(i + 1)) : localeValue(v);
				}
				row.set(props[i], v);
			}
			rows.add(row);
		}
		return rows;
	}

	private static DynamicObject reference(String entityName, Object id, boolean load) {
		if (load) {
			List<DynamicObject> rows = query(entityName, "*", new QFilter[] { new QFilter("id", "=", id) }, null, false);
			if (!rows.isEmpty()) {
				return rows.get(0);
			}
		}
		DynamicObjectType type = new DynamicObjectType(entityName);
		DynamicObject ref = new DynamicObject(type);
		ref.set(type.addProperty(new DynamicProperty("id", id.getClass(), null)), id);
		return ref;
	}

	/** A JSON object text whose keys are all language codes (like zh_CN) becomes an OrmLocaleValue. */
	private static Object localeValue(Object v) {
		if (!(v instanceof String) || !((String) v).startsWith("{") || !JSON.isValidObject((String) v)) {
			return v;
		}
		JSONObject json = JSON.parseObject((String) v);
		if (json.isEmpty() || !json.keySet().stream().allMatch(k -> k.matches("[a-z]{2}_[A-Z]{2}"))) {
			return v;
		}
		OrmLocaleValue value = new OrmLocaleValue();
		json.forEach((k, t) -> value.put(k, t == null ? null : t.toString()));
		return value;
	}
}
