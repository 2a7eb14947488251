// Stand-in of the host platform: form (layout) metadata: a flat list of layout elements (root first) and its entity.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {
	private List<ControlAp<?>> items = new ArrayList<>();
	private EntityMetadata entityMetadata;
	private final Map<String, List<String>> binderMap = new HashMap<>();

	public List<ControlAp<?>> getItems() {
		return items;
	}

	public void setItems(List<ControlAp<?>> items) {
		this.items = items;
		items.forEach(item -> item.formMetadata = this);
	}

	public ControlAp<?> getItem(String id) {
		for (ControlAp<?> item : items) {
			if (id != null && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/** The root element: the first form element. */
	public FormAp getRootAp() {
		for (ControlAp<?> item : items) {
			if (item instanceof FormAp) {
				return (FormAp) item;
			}
		}
		return null;
	}

	public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	public void setEntityMetadata(EntityMetadata entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	/** Field key to the keys of the elements bound to it, filled while runtime controls are built. */
	public Map<String, List<String>> getBinderMap() {
		return binderMap;
	}
}
