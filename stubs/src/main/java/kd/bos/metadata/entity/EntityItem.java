// Stand-in of the host platform: an element of entity metadata (entity or field); T is its runtime property type.
package kd.bos.metadata.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.AbstractElement;

public class EntityItem<T> extends AbstractElement {
	/** The node the designer's element tree shows for this element; "Type" is the element type name. */
	public Map<String, Object> createTreeNode() {
		Map<String, Object> node = new LinkedHashMap<>();
		node.put("Id", getId());
		node.put("ParentId", getParentId());
		node.put("Key", getKey());
		node.put("Text", getName() == null ? getKey() : getName().toString());
		node.put("Type", getClass().getSimpleName());
		return node;
	}
}
