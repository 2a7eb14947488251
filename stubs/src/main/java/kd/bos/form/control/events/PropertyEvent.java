// Stand-in of the host platform: a property of a designer item asks for its editor, alias or cascade.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class PropertyEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final String itemId;
	private final String metaType;
	private final String propertName;
	private final transient Map<String, Object> param;
	private final List<String> itemIdList;

	public PropertyEvent(Object source, String itemId, String metaType, String propertName, Map<String, Object> param,
			List<String> itemIdList) {
		super(source);
		this.itemId = itemId;
		this.metaType = metaType;
		this.propertName = propertName;
		this.param = param;
		this.itemIdList = itemIdList;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMetaType() {
		return metaType;
	}

	public String getPropertName() {
		return propertName;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public List<String> getItemIdList() {
		return itemIdList;
	}
}
