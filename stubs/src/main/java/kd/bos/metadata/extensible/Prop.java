// Stand-in of the host platform: the extension lock of one property (id, number) of an element.
package kd.bos.metadata.extensible;

public class Prop {
	private String id;
	private String number;
	private ExtLockTypeEnum lockType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public ExtLockTypeEnum getLockType() {
		return lockType;
	}

	public void setLockType(ExtLockTypeEnum lockType) {
		this.lockType = lockType;
	}
}
