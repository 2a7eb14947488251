// Stand-in of the host platform: opens the list (or F7 lookup list) of a bill.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
	private String billFormId;
	private boolean lookUp;
	private boolean multiSelect;
	private ListFilterParameter listFilterParameter = new ListFilterParameter();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public boolean isLookUp() {
		return lookUp;
	}

	public void setLookUp(boolean lookUp) {
		this.lookUp = lookUp;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public ListFilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	@Override
	public String toString() {
		return super.toString() + "{billFormId=" + billFormId + ", lookUp=" + lookUp + ", multiSelect=" + multiSelect
				+ ", filter=" + listFilterParameter + "}";
	}
}
