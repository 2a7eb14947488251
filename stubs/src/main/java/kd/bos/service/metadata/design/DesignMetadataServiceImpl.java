// Stand-in of the host platform: the designer's domain model for extension control, held in /domain-model-ext.json:
// {"Categories": [{"Id", "ElementTypes": [{"Id": element class name, "ModelTypes": [..] (absent: every model),
//  "Properties": [{"PropertyName", "Name", "GroupId", "Group", "ReadOnly", "LockType", "Hide": {"types", "hide", "fieldTypes"}}]}]}]}.
package kd.bos.service.metadata.design;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

public class DesignMetadataServiceImpl {
	/** The model of the model type: the element types meant for it, as JSON with "Id" the model type. */
	public String getDomainModelExt(String modelType) {
		JSONObject model;
		try (InputStream in = DesignMetadataServiceImpl.class.getResourceAsStream("/domain-model-ext.json")) {
			model = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Object category : model.getJSONArray("Categories")) {
			((JSONObject) category).getJSONArray("ElementTypes").removeIf(t -> {
				JSONArray types = ((JSONObject) t).getJSONArray("ModelTypes");
				return types != null && !types.contains(modelType);
			});
		}
		model.put("Id", modelType);
		return model.toJSONString();
	}
}
