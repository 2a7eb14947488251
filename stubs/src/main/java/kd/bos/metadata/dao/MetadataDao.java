// Stand-in of the host platform: the metadata store, kept in memory as metadata maps by category and id.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
	private static final Map<String, Map<String, Object>> STORE = new ConcurrentHashMap<>();

	/** A fresh copy of the metadata stored under the id, null when there is none; a form gets the entity of its id. */
	public static AbstractMetadata readMeta(String id, MetaCategory category) {
		Map<String, Object> map = id == null ? null : STORE.get(category + ":" + id);
		if (map == null) {
			return null;
		}
		AbstractMetadata meta = new MetadataSerializer(null).deserializeFromMap(map, null);
		if (meta instanceof FormMetadata) {
			((FormMetadata) meta).setEntityMetadata((EntityMetadata) readMeta(id, MetaCategory.Entity));
		}
		return meta;
	}

	/** Stores a copy under the metadata's id: entity metadata as Entity, the rest as Form, a form's entity beside it. */
	public static void save(AbstractMetadata meta) {
		if (meta.getId() == null || meta.getId().isBlank()) {
			throw new IllegalArgumentException("Metadata without id cannot be stored: " + meta.getKey());
		}
		if (meta instanceof FormMetadata && ((FormMetadata) meta).getEntityMetadata() != null) {
			EntityMetadata entity = ((FormMetadata) meta).getEntityMetadata();
			entity.setId(meta.getId());
			save(entity);
		}
		Map<String, Object> map = new MetadataSerializer(meta.getModelType()).serializeToMap(meta);
		map.remove("EntityMetadata");
		STORE.put((meta instanceof EntityMetadata ? MetaCategory.Entity : MetaCategory.Form) + ":" + meta.getId(), map);
	}
}
