// Stand-in of the host platform: the id a confirm box answers under.
package kd.bos.form;

public class ConfirmCallBackListener {
	private final String callBackId;

	public ConfirmCallBackListener(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getCallBackId() {
		return callBackId;
	}
}
