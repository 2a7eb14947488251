// Stand-in of the host platform: serves the rows of a list page from the entity's table, through BusinessDataServiceHelper.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListDataProvider {
	private DynamicObjectType entityType;
	private final List<QFilter> qFilters = new ArrayList<>();
	private String orderByExpr;
	private List<String> listFields = new ArrayList<>();
	private List<String> keyFields = new ArrayList<>();
	private boolean defaultOrder = true;
	private boolean selectedAllRows;
	private QueryBuilder queryBuilder;
	private final QueryResult queryResult = new QueryResult();

	public DynamicObjectType getEntityType() {
		return entityType;
	}

	public void setEntityType(DynamicObjectType entityType) {
		this.entityType = entityType;
	}

	/** The live filters of the list. */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public String getOrderByExpr() {
		return orderByExpr;
	}

	public void setOrderByExpr(String orderByExpr) {
		this.orderByExpr = orderByExpr;
	}

	public List<String> getListFields() {
		return listFields;
	}

	public void setListFields(List<String> listFields) {
		this.listFields = listFields;
	}

	public List<String> getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(List<String> keyFields) {
		this.keyFields = keyFields;
	}

	public List<String> getPKFields() {
		List<String> pk = new ArrayList<>(1);
		if (entityType != null && entityType.getPrimaryKey() != null) {
			pk.add(entityType.getPrimaryKey().getName());
		}
		return pk;
	}

	/** Selecting all rows reads only the primary keys. */
	protected boolean isOnlyPK4SelectedAllRows() {
		return true;
	}

	public void setDefaultOrder(boolean defaultOrder) {
		this.defaultOrder = defaultOrder;
	}

	protected void setSelectedAllRows(boolean selectedAllRows) {
		this.selectedAllRows = selectedAllRows;
	}

	public QueryBuilder getQueryBuilder() {
		return queryBuilder;
	}

	public void setQueryBuilder(QueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
	}

	public QueryResult getQueryResult() {
		return queryResult;
	}

	/** Most rows a list returns: system property "bos.list.maxreturndata", 10000 by default. */
	public int getMaxReturnData() {
		return Integer.getInteger("bos.list.maxreturndata", 10000);
	}

	/** Rows start to start + limit - 1 of the query (the set query builder, else a new one), as rows of its return type. */
	public DynamicObjectCollection getData(int start, int limit) {
		QueryBuilder qb = queryBuilder != null ? queryBuilder
				: QueryBuilderFactory.createQueryBuilder(this, start, limit, false, selectedAllRows, defaultOrder);
		DynamicObject[] found = load(qb);
		DynamicObjectCollection rows = new DynamicObjectCollection(qb.getReturnEntityType(), null);
		for (int i = Math.max(start, 0); i < found.length && i < start + limit; i++) {
			DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
			for (IDataEntityProperty p : rows.getDynamicObjectType().getProperties()) {
				if (found[i].getDynamicObjectType().getProperties().get(p.getName()) != null) {
					row.set(p, found[i].get(p.getName()));
				}
			}
			rows.add(row);
		}
		queryResult.setCollection(rows);
		return rows;
	}

	/** Rows matching the filters. */
	public int getRealCount() {
		return countRows();
	}

	/** Bills matching the filters: the stand-in's tables hold one row a bill. */
	public int getBillDataCount() {
		return countRows();
	}

	/** Rows the list can return: the real count up to getMaxReturnData. */
	public int getMaxCount() {
		return Math.min(countRows(), getMaxReturnData());
	}

	private int countRows() {
		QueryBuilder qb = queryBuilder != null ? queryBuilder
				: QueryBuilderFactory.createQueryBuilder(this, 0, 0, true, selectedAllRows, false);
		return load(qb).length;
	}

	private static DynamicObject[] load(QueryBuilder qb) {
		return BusinessDataServiceHelper.load(qb.getEntityName(), qb.getSelectFields(), qb.getFilters(), qb.getOrderBys());
	}
}
