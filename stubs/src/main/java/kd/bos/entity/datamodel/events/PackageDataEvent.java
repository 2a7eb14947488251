// Stand-in of the host platform: a grid cell is being packaged for the client; listeners may change the items of its value.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final transient DynamicObject rowData;
	private final int rowIndex;
	private final transient Object formatValue;

	public PackageDataEvent(Object source, DynamicObject rowData, int rowIndex, Object formatValue) {
		super(source);
		this.rowData = rowData;
		this.rowIndex = rowIndex;
		this.formatValue = formatValue;
	}

	public DynamicObject getRowData() {
		return rowData;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getFormatValue() {
		return formatValue;
	}
}
