// Stand-in of the host platform: the filter value meaning "empty" (null or '').
package kd.bos.orm.query;

public final class QEmptyValue {
	public static final QEmptyValue value = new QEmptyValue();

	private QEmptyValue() {
	}

	@Override
	public String toString() {
		return "''";
	}
}
