// Stand-in of the host platform: the root entity of entity metadata, owner of the operations and business controls.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.operation.Operation;

public class MainEntity extends Entity {
	private List<Operation> operations = new ArrayList<>();
	private BusinessControl businessControl;

	public List<Operation> getOperations() {
		return operations;
	}

	public void setOperations(List<Operation> operations) {
		this.operations = operations;
	}

	public BusinessControl getBusinessControl() {
		return businessControl;
	}

	public void setBusinessControl(BusinessControl businessControl) {
		this.businessControl = businessControl;
	}
}
