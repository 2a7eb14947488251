// Stand-in of the host platform: the container an element is dropped into and the elements created for it.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.form.ControlAp;

public class CreateUIElementArgs {
	private final ControlAp<?> container;
	private final List<EntityItem<?>> entityElements = new ArrayList<>();
	private final List<ControlAp<?>> uiElements = new ArrayList<>();

	public CreateUIElementArgs(ControlAp<?> container) {
		this.container = container;
	}

	public ControlAp<?> getContainer() {
		return container;
	}

	public void addEntityElement(EntityItem<?> item) {
		entityElements.add(item);
	}

	public void addUIElement(ControlAp<?> item) {
		uiElements.add(item);
	}

	public List<EntityItem<?>> getEntityElements() {
		return entityElements;
	}

	public List<ControlAp<?>> getUIElements() {
		return uiElements;
	}
}
