// Stand-in of the host platform: hears the property panel of a form designer.
package kd.bos.form.control.events;

public interface PropertyListener {
	void click(PropertyEvent e);

	void getPropertyAlias(PropertyEvent e);

	void updatePropsValue(PropertyEvent e);
}
