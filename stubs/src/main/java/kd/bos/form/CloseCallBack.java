// Stand-in of the host platform: which plug-in of the parent hears a child form's close, under which id.
package kd.bos.form;

public class CloseCallBack {
	private final String className;
	private final String actionId;
	private String controlKey;

	public CloseCallBack(Object plugin, String actionId) {
		this.className = plugin == null ? null : plugin.getClass().getName();
		this.actionId = actionId;
	}

	public String getClassName() {
		return className;
	}

	public String getActionId() {
		return actionId;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}
}
