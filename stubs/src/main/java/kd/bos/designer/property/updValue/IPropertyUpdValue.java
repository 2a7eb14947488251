// Stand-in of the host platform: updates other designer properties after one property changed.
package kd.bos.designer.property.updValue;

import java.util.List;

import kd.bos.form.IFormView;

public interface IPropertyUpdValue {
	void setContext(Object context, String itemId);

	void setModelType(String modelType);

	void addItemIdList(List<String> itemIds);

	void updatePropsValue(Object value, IFormView view);
}
