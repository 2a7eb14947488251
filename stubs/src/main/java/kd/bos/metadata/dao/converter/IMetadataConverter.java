// Stand-in of the host platform: turns a designer metadata map into metadata.
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public interface IMetadataConverter {
	AbstractMetadata convertTo(Map<String, Object> map);
}
