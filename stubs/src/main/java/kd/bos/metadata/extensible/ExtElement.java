// Stand-in of the host platform: the extension locks of one kind of element ("Field", "Operation", "FormRule", ...).
package kd.bos.metadata.extensible;

import java.util.ArrayList;
import java.util.List;

public class ExtElement {
	private String type;
	private List<Item> items = new ArrayList<>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
