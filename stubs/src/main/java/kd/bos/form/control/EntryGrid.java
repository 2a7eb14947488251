// Stand-in of the host platform: the grid of an entry; it keeps its selected and focused rows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.BindingContext;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
	private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
	private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();
	private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
	private final List<PackageDataListener> packageDataListeners = new ArrayList<>();
	private final EntryState entryState = new EntryState();
	private int[] selectRows = new int[0];

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperClickListeners.add(listener);
	}

	public void addDataBindListener(EntryGridBindDataListener listener) {
		dataBindListeners.add(listener);
	}

	public void addPackageDataListener(PackageDataListener listener) {
		packageDataListeners.add(listener);
	}

	/** Selects the rows; the first one gets the focus and becomes the entry's current row. */
	public void selectRows(int... rows) {
		selectRows = rows.clone();
		if (rows.length > 0) {
			entryState.setFocusRow(rows[0]);
			getModel().setEntryCurrentRowIndex(key, rows[0]);
		}
		clientCall("selectRows", (Object) selectRows.clone());
	}

	public int[] getSelectRows() {
		return selectRows.clone();
	}

	public EntryState getEntryState() {
		return entryState;
	}

	public void setColumnProperty(String fieldKey, String property, Object value) {
		clientCall("setColumnProperty", fieldKey, property, value);
	}

	public void showOperateItems(String operationColumnKey, int row, List<String> itemKeys) {
		clientCall("showOperateItems", operationColumnKey, row, itemKeys);
	}

	public void hideOperateItems(String operationColumnKey, int row, List<String> itemKeys) {
		clientCall("hideOperateItems", operationColumnKey, row, itemKeys);
	}

	/** The user clicked a row: it becomes the selected, focused row and the row click listeners hear it. */
	public void entryRowClick(int row) {
		selectRows = new int[] { row };
		entryState.setFocusRow(row);
		RowClickEvent evt = new RowClickEvent(this, row);
		for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
			l.entryRowClick(evt);
		}
	}

	/** The user clicked the hyperlink of a field on a row. */
	public void hyperLinkClick(String fieldName, int row) {
		HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, row);
		for (HyperLinkClickListener l : new ArrayList<>(hyperClickListeners)) {
			l.hyperLinkClick(evt);
		}
	}

	/** The grid is bound to its rows again: selection and focus are gone and the bind listeners hear it. */
	@Override
	public void bindData(BindingContext ctx) {
		selectRows = new int[0];
		entryState.setFocusRow(-1);
		EntryGridBindDataEvent evt = new EntryGridBindDataEvent(this);
		for (EntryGridBindDataListener l : new ArrayList<>(dataBindListeners)) {
			l.entryGridBindData(evt);
		}
	}

	/** Packages the value of a column (the source control) on a row for the client; listeners may change it first. */
	public Object packageData(Control column, DynamicObject rowData, int row, Object value) {
		PackageDataEvent evt = new PackageDataEvent(column, rowData, row, value);
		for (PackageDataListener l : new ArrayList<>(packageDataListeners)) {
			l.packageData(evt);
		}
		return evt.getFormatValue();
	}
}
