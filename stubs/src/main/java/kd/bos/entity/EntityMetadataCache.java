// Stand-in of the host platform: answers entity types by entity number from the form metadata rows (bos_formmeta).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntityMetadataCache {
	/** A BillEntityType for bill models, a MainEntityType for the others; null when no such entity is stored. */
	public static MainEntityType getDataEntityType(String number) {
		DynamicObject meta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,number,modeltype",
				new QFilter[] { new QFilter("number", "=", number) });
		if (meta == null) {
			return null;
		}
		return "BillFormModel".equals(meta.getString("modeltype")) ? new BillEntityType(number) : new MainEntityType(number);
	}
}
