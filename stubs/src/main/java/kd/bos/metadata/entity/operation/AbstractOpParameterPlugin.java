// Stand-in of the host platform: base of an operation parameter form: shows the parameter passed in as JSON
// (custom param "opParameter"), and on "btnok" checks it, fills it back and returns it as JSON.
package kd.bos.metadata.entity.operation;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractOpParameterPlugin<T> extends AbstractFormPlugin {
	public static final String PARAM = "opParameter";
	private static final String BTN_OK = "btnok";

	protected abstract T createNewOpParameter();

	protected abstract void showParameter(T parameter);

	protected abstract void returnParameter(T parameter);

	public boolean check(StringBuilder msgBuilder) {
		return true;
	}

	@Override
	public void registerListener(EventObject e) {
		addClickListeners(BTN_OK);
	}

	@Override
	public void afterBindData(EventObject e) {
		showParameter(readParameter());
	}

	@Override
	public void click(EventObject evt) {
		if (!BTN_OK.equals(((Control) evt.getSource()).getKey())) {
			return;
		}
		StringBuilder msg = new StringBuilder();
		if (!check(msg)) {
			getView().showTipNotification(msg.toString());
			return;
		}
		T parameter = readParameter();
		returnParameter(parameter);
		getView().returnDataToParent(JSON.toJSONString(parameter));
		getView().close();
	}

	@SuppressWarnings("unchecked")
	private T readParameter() {
		T parameter = createNewOpParameter();
		Object json = getView().getFormShowParameter().getCustomParam(PARAM);
		if (json != null && !json.toString().isBlank()) {
			String text = json instanceof String ? (String) json : JSON.toJSONString(json);
			parameter = (T) JSON.parseObject(text, parameter.getClass());
		}
		return parameter;
	}
}
