// Stand-in of the host platform: a multi-language value read from the database.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
	private static final long serialVersionUID = 1L;
}
