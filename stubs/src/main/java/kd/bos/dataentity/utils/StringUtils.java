// Stand-in of the host platform: string helpers.
package kd.bos.dataentity.utils;

/**
 * Null-tolerant string checks; isBlank trims toString, and join writes null elements as empty
 * text.
 */
public class StringUtils {
	/** Null, or a value whose text is empty or only white space. */
	public static boolean isBlank(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean startsWithIgnoreCase(String str, String prefix) {
		return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static String join(Object[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			sb.append(i == 0 ? "" : separator).append(values[i] == null ? "" : values[i]);
		}
		return sb.toString();
	}
}
