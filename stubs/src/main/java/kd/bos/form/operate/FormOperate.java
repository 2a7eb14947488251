// Stand-in of the host platform: an operation run from a form, by its key.
package kd.bos.form.operate;

public class FormOperate {
	private final String operateKey;

	public FormOperate(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getOperateKey() {
		return operateKey;
	}
}
