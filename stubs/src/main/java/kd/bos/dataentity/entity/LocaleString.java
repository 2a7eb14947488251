// Stand-in of the host platform: a multi-language text, a map language -> text.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	/** The text in the current language. */
	public LocaleString(String value) {
		setLocaleValue(value);
	}

	public static LocaleString fromMap(Map<?, ?> map) {
		LocaleString ls = new LocaleString();
		map.forEach((k, v) -> ls.put(String.valueOf(k), v == null ? null : v.toString()));
		return ls;
	}

	/** The text in the current language, else the Chinese (zh_CN) text. */
	public String getLocaleValue() {
		String v = get(Lang.get().name());
		return v != null ? v : get(Lang.zh_CN.name());
	}

	public void setLocaleValue(String value) {
		put(Lang.get().name(), value);
	}

	@Override
	public String toString() {
		String v = getLocaleValue();
		return v == null ? "" : v;
	}
}
