// Stand-in of the host platform: the data row a control binds to (the head or an entry row).
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObject;

public class BindingContext {
	private final DynamicObject dataEntity;
	private final int rowIndex;

	public BindingContext(DynamicObject dataEntity, int rowIndex) {
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}
}
