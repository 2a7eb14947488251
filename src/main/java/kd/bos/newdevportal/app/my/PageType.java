/*
 * Page types of the developer portal, compared by their values ("0" business object, "1" page,
 * "2" report, "3" parameter, "5" layout).
 */
package kd.bos.newdevportal.app.my;

public enum PageType {
	EntityObject("0"), Page("1"), Report("2"), Parameter("3"), Layout("5");

	private final String value;

	PageType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
