// Stand-in of the host platform: the server side of an open form, which the plug-ins drive.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	String getPageId();

	FormShowParameter getFormShowParameter();

	IDataModel getModel();

	<T extends Control> T getControl(String key);

	IPageCache getPageCache();

	IFormView getParentView();

	/** Another open view of the session by its page id, or null. */
	IFormView getView(String pageId);

	<T> T getService(Class<T> serviceClass);

	void activate();

	void sendFormAction(IFormView view);

	void showForm(FormShowParameter parameter);

	void openUrl(String url);

	void returnDataToParent(Object data);

	void close();

	void setVisible(Boolean visible, String... keys);

	void setEnable(Boolean enable, String... keys);

	void setEnable(Boolean enable, int row, String... keys);

	void updateView(String key);

	void updateControlMetadata(String key, Map<String, Object> metadata);

	void showTipNotification(String message);

	void showErrorNotification(String message);

	void showSuccessNotification(String message);

	void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

	void addClientCallBack(String name, int milliseconds);
}
