// Stand-in of the host platform: the data of an open form (head fields and entry rows).
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
	MainEntityType getDataEntityType();

	DynamicObject getDataEntity();

	DynamicObject getDataEntity(boolean includeEntry);

	/** A head field's value, or an entry field's value on the entry's current row. */
	Object getValue(String key);

	Object getValue(String key, int row);

	/** Fires beforePropertyChanged/propertyChanged unless between beginInit and endInit. */
	void setValue(String key, Object value);

	void setValue(String key, Object value, int row);

	void beginInit();

	void endInit();

	DynamicObjectCollection getEntryEntity(String entryKey);

	DynamicObject getEntryRowEntity(String entryKey, int row);

	int getEntryRowCount(String entryKey);

	int getEntryCurrentRowIndex(String entryKey);

	void setEntryCurrentRowIndex(String entryKey, int row);

	int getFilterEntryRowCount(String entryKey);

	DynamicObject[] getFilterEntryRows(String entryKey, int start, int count);

	int createNewEntryRow(String entryKey);

	int[] batchCreateNewEntryRow(String entryKey, int count);

	void deleteEntryData(String entryKey);

	void putContextVariable(String key, Object value);
}
