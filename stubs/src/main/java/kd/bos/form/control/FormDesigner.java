// Stand-in of the host platform: the form designer control and its property panel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;

public class FormDesigner extends Control {
	private final List<PropertyListener> propertyListeners = new ArrayList<>();

	public void addPropertyButtonClickListener(PropertyListener listener) {
		propertyListeners.add(listener);
	}

	/** A property button was clicked: the property listeners open its editor. */
	public void propertyButtonClick(PropertyEvent e) {
		for (PropertyListener l : new ArrayList<>(propertyListeners)) {
			l.click(e);
		}
	}

	public void getPropertyAlias(PropertyEvent e) {
		for (PropertyListener l : new ArrayList<>(propertyListeners)) {
			l.getPropertyAlias(e);
		}
	}

	public void updatePropsValue(PropertyEvent e) {
		for (PropertyListener l : new ArrayList<>(propertyListeners)) {
			l.updatePropsValue(e);
		}
	}

	public void setProperty(Map<String, Object> property) {
		clientCall("setProperty", property);
	}

	public void setProperty(List<?> values) {
		clientCall("setProperty", values);
	}

	public void createEntityElement(String containerId, Map<String, Object> element) {
		clientCall("createEntityElement", containerId, element);
	}

	public void createUIElement(Map<String, Object> element, Map<String, Object> container) {
		clientCall("createUIElement", element, container);
	}
}
