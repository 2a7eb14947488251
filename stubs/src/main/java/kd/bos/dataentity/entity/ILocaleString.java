// Stand-in of the host platform: a text kept per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {
	String getLocaleValue();

	void setLocaleValue(String value);
}
