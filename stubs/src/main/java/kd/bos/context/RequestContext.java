// Stand-in of the host platform: the current request's user and language, from System properties.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
	public static RequestContext get() {
		return new RequestContext();
	}

	public Lang getLang() {
		return Lang.get();
	}

	public long getCurrUserId() {
		return Long.parseLong(System.getProperty("userid", "1"));
	}
}
