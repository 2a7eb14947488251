// Stand-in of the host platform: one list query (entity, fields, filters, order, page, row type).
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
	private String entityName;
	private String selectFields;
	private QFilter[] filters = new QFilter[0];
	private String orderBys;
	private boolean selectedAllRows;
	private DynamicObjectType returnEntityType;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(String selectFields) {
		this.selectFields = selectFields;
	}

	public QFilter[] getFilters() {
		return filters;
	}

	public void setFilters(QFilter[] filters) {
		this.filters = filters;
	}

	public String getOrderBys() {
		return orderBys;
	}

	public void setOrderBys(String orderBys) {
		this.orderBys = orderBys;
	}

	public void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	/** The type of the returned rows: the selected fields plus the row number "fseq". */
	public DynamicObjectType getReturnEntityType() {
		return returnEntityType;
	}

	public void setReturnEntityType(DynamicObjectType returnEntityType) {
		this.returnEntityType = returnEntityType;
	}
}
