// Stand-in of the host platform: turns a designer map into form metadata with its entity: either
// {"formMeta": {...}, "entityMeta": {...}, "modelType": ...} or a form metadata map (see MetadataSerializer).
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataConverter implements IMetadataConverter {
	/** Null for a null or empty map (nothing designed yet). */
	@Override
	@SuppressWarnings("unchecked")
	public AbstractMetadata convertTo(Map<String, Object> map) {
		if (map == null || map.isEmpty()) {
			return null;
		}
		Object modelType = MetadataSerializer.get(map, "modelType");
		MetadataSerializer serializer = new MetadataSerializer(modelType == null ? null : modelType.toString());
		Object formMeta = MetadataSerializer.get(map, "formMeta");
		if (!(formMeta instanceof Map)) {
			return serializer.deserializeFromMap(map, null);
		}
		AbstractMetadata meta = serializer.deserializeFromMap((Map<String, Object>) formMeta, null);
		Object entityMeta = MetadataSerializer.get(map, "entityMeta");
		if (meta instanceof FormMetadata && entityMeta instanceof Map) {
			((FormMetadata) meta).setEntityMetadata((EntityMetadata) serializer.deserializeFromMap((Map<String, Object>) entityMeta, null));
		}
		return meta;
	}
}
