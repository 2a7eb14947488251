// Stand-in of the host platform: entity metadata, a flat list of entities and fields (root entity first).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
	private String bizappNumber;
	private List<EntityItem<?>> items = new ArrayList<>();

	public String getBizappNumber() {
		return bizappNumber;
	}

	public void setBizappNumber(String bizappNumber) {
		this.bizappNumber = bizappNumber;
	}

	public List<EntityItem<?>> getItems() {
		return items;
	}

	public void setItems(List<EntityItem<?>> items) {
		this.items = items;
	}

	public MainEntity getRootEntity() {
		for (EntityItem<?> item : items) {
			if (item instanceof MainEntity) {
				return (MainEntity) item;
			}
		}
		return null;
	}

	public EntityItem<?> getItemById(String id) {
		for (EntityItem<?> item : items) {
			if (id != null && id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}
}
