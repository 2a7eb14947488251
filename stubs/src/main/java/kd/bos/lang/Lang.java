// Stand-in of the host platform: languages; the current one comes from System property "lang" (default zh_CN).
package kd.bos.lang;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		return valueOf(System.getProperty("lang", "zh_CN"));
	}
}
