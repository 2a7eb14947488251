// Stand-in of the host platform: a query condition (property, compare sign, value) with "or" chains.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<Object[]> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getCP() {
		return cp;
	}

	public Object getValue() {
		return value;
	}

	/** Adds filter with "or" and returns this filter. */
	public QFilter or(QFilter filter) {
		nests.add(new Object[] { "or", filter });
		return this;
	}

	/**
	 * Renders this filter and its chain as a SQL condition on columns named after the properties
	 * ("x.id" is column x), appending the bound values to params.
	 */
	public String toSql(List<Object> params) {
		StringBuilder sb = new StringBuilder("(").append(conditionSql(params));
		for (Object[] nest : nests) {
			sb.append(' ').append(nest[0]).append(' ').append(((QFilter) nest[1]).toSql(params));
		}
		return sb.append(')').toString();
	}

	/** The filters joined with "and"; "1 = 1" when there are none. */
	public static String toSql(QFilter[] filters, List<Object> params) {
		StringBuilder sb = new StringBuilder();
		for (QFilter f : filters == null ? new QFilter[0] : filters) {
			if (f != null) {
				sb.append(sb.length() == 0 ? "" : " and ").append(f.toSql(params));
			}
		}
		return sb.length() == 0 ? "1 = 1" : sb.toString();
	}

	private String conditionSql(List<Object> params) {
		String op = cp.trim().toLowerCase();
		String col = column(property);
		switch (op) {
		case "is null":
		case "is not null":
			return col + " " + op;
		case "in":
		case "not in":
			Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray()
					: value instanceof Object[] ? (Object[]) value : new Object[] { value };
			if (values.length == 0) {
				return "in".equals(op) ? "1 = 0" : "1 = 1";
			}
			params.addAll(Arrays.asList(values));
			return col + " " + op + " (" + String.join(",", java.util.Collections.nCopies(values.length, "?")) + ")";
		case "ftlike":
			String[] nameValues = String.valueOf(value).split("#");
			if (nameValues.length != 2) {
				return "1 = 1";
			}
			List<String> ors = new ArrayList<>();
			for (String name : nameValues[0].split(",")) {
				for (String v : nameValues[1].split("\b")) {
					ors.add("lower(" + column(name.trim()) + ") like ?");
					params.add("%" + v.toLowerCase() + "%");
				}
			}
			return "(" + String.join(" or ", ors) + ")";
		default:
			if (value instanceof QEmptyValue) {
				return "=".equals(op) ? "(" + col + " is null or " + col + " = '')"
						: "(" + col + " is not null and " + col + " <> '')";
			}
			params.add(value);
			return col + " " + op + " ?";
		}
	}

	/** A quoted column for a property name; anything else (such as the constant "1") stays as written. */
	private static String column(String property) {
		String p = property.endsWith(".id") ? property.substring(0, property.length() - 3) : property;
		return p.matches("[A-Za-z_][A-Za-z0-9_]*") ? "\"" + p.toLowerCase() + "\"" : p;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ')
				.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
		for (Object[] nest : nests) {
			sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
		}
		return sb.toString();
	}
}
