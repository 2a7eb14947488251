// Stand-in of the host platform: a layout element of form metadata; builds its client descriptor and its runtime control T.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

public class ControlAp<T extends Control> extends AbstractElement {
	/** The form metadata this element belongs to, set when it is added to one. */
	protected FormMetadata formMetadata;

	/** The descriptor sent to the client: key as id, type and caption. */
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = new LinkedHashMap<>();
		ctl.put("id", getKey());
		ctl.put("type", getClass().getSimpleName());
		ctl.put("name", getName() == null ? null : getName().toString());
		return ctl;
	}

	/** The runtime control of this element; none for a plain layout element. */
	protected T createRuntimeControl() {
		return null;
	}

	protected void setRuntimeSimpleProperties(T ctl) {
		ctl.setKey(getKey());
	}

	/** Creates the runtime control and copies the element's properties onto it. */
	public T buildRuntimeControl() {
		T ctl = createRuntimeControl();
		if (ctl != null) {
			setRuntimeSimpleProperties(ctl);
		}
		return ctl;
	}
}
