// Stand-in of the host platform: one changed value, on its data row.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
	private final int rowIndex;
	private final DynamicObject dataEntity;
	private final Object newValue;

	public ChangeData(int rowIndex, DynamicObject dataEntity, Object newValue) {
		this.rowIndex = rowIndex;
		this.dataEntity = dataEntity;
		this.newValue = newValue;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public Object getNewValue() {
		return newValue;
	}
}
