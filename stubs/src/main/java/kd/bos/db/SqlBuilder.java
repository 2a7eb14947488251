// Stand-in of the host platform: builds SQL text together with its bound parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	/** Appends the text and the values of its "?" placeholders (plain values or SqlParameters). */
	public SqlBuilder append(String text, Object... values) {
		sql.append(text);
		Collections.addAll(params, values);
		return this;
	}

	/** Appends " column in (?,...) " with the values; "1 = 0" when there are none. */
	public SqlBuilder appendIn(String column, Object[] values) {
		if (values.length == 0) {
			sql.append(" 1 = 0 ");
			return this;
		}
		sql.append(' ').append(column).append(" in (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(") ");
		Collections.addAll(params, values);
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public Object[] getParams() {
		return params.toArray();
	}
}
