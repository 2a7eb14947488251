// Stand-in of the host platform: hears clicks of a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
	void click(EventObject evt);
}
