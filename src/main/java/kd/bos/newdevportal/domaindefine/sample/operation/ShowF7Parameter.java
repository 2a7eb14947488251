/*
 * Parameter of an operation that opens an F7 list: the number of the form to open and the id of
 * its F7 list form, both simple properties so the parameter can be described and stored.
 */
package kd.bos.newdevportal.domaindefine.sample.operation;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "kd.bos.newdevportal.domaindefine.sample.operation.ShowF7Parameter")
public class ShowF7Parameter {
	private String form;
	private String f7ListFormId;

	@SimplePropertyAttribute
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	@SimplePropertyAttribute
	public String getF7ListFormId() {
		return f7ListFormId;
	}

	public void setF7ListFormId(String f7ListFormId) {
		this.f7ListFormId = f7ListFormId;
	}
}
