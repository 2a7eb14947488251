// Stand-in of the host platform: an operation of the form has run.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {
	private static final long serialVersionUID = 1L;

	public AfterDoOperationEventArgs(FormOperate source) {
		super(source);
	}

	public String getOperateKey() {
		return ((FormOperate) getSource()).getOperateKey();
	}
}
