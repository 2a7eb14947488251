// Stand-in of the host platform: saves metadata to the store and reports the outcome (success, message, id).
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.AbstractMetadata;

public class MetadataWriter {
	private final String modelType;

	public MetadataWriter(String modelType) {
		this.modelType = modelType;
	}

	/** Metadata without id or number is refused; the rest is stored, with this writer's model type if it has none. */
	public Map<String, Object> save(AbstractMetadata meta) {
		Map<String, Object> result = new HashMap<>();
		if (meta == null || isBlank(meta.getId()) || isBlank(meta.getKey())) {
			result.put("success", Boolean.FALSE);
			result.put("message", ResManager.loadKDString("元数据缺少标识或编码，不能保存。", "MetadataWriter_1", "bos-metadata"));
			return result;
		}
		if (meta.getModelType() == null) {
			meta.setModelType(modelType);
		}
		MetadataDao.save(meta);
		result.put("success", Boolean.TRUE);
		result.put("id", meta.getId());
		result.put("message", ResManager.loadKDString("保存成功。", "MetadataWriter_0", "bos-metadata"));
		return result;
	}

	private static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}
}
