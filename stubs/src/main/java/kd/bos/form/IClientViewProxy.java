// Stand-in of the host platform: the channel of actions sent to the client of a view.
package kd.bos.form;

public interface IClientViewProxy {
	void addAction(String action, Object param);

	void setFieldProperty(String key, String property, Object value);

	void invokeControlMethod(String key, String method, Object... args);
}
