// Stand-in of the host platform: an element type was dropped on a designer container.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class CreateUIByTypeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient Map<String, Object> elementType;
	private final transient Map<String, Object> container;

	public CreateUIByTypeEvent(Object source, Map<String, Object> elementType, Map<String, Object> container) {
		super(source);
		this.elementType = elementType;
		this.container = container;
	}

	public Map<String, Object> getElementType() {
		return elementType;
	}

	public Map<String, Object> getContainer() {
		return container;
	}
}
