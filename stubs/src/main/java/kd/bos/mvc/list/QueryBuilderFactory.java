// Stand-in of the host platform: builds the query of a list data provider.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.orm.query.QFilter;

public class QueryBuilderFactory {
	/**
	 * Fields: only the primary key when onlyPk, else the list fields and key fields (all entity fields when none).
	 * Without an order-by expression, defaultOrder orders by the primary key.
	 */
	public static QueryBuilder createQueryBuilder(ListDataProvider provider, int start, int limit, boolean onlyPk,
			boolean selectedAllRows, boolean defaultOrder) {
		DynamicObjectType entityType = provider.getEntityType();
		List<String> fields = new ArrayList<>(onlyPk ? provider.getPKFields() : provider.getListFields());
		if (!onlyPk) {
			for (String key : provider.getKeyFields()) {
				if (!fields.contains(key)) {
					fields.add(key);
				}
			}
		}
		if (fields.isEmpty()) {
			for (IDataEntityProperty p : entityType.getProperties()) {
				fields.add(p.getName());
			}
		}
		DynamicObjectType returnType = new DynamicObjectType(entityType.getName());
		for (String field : fields) {
			IDataEntityProperty p = entityType.getProperties().get(field);
			returnType.addProperty(new DynamicProperty(field, p == null ? Object.class : p.getPropertyType(), null));
		}
		returnType.addProperty(new DynamicProperty("fseq", Integer.class, null));
		String orderBy = provider.getOrderByExpr();
		if ((orderBy == null || orderBy.isBlank()) && defaultOrder) {
			orderBy = String.join(",", provider.getPKFields());
		}
		QueryBuilder qb = new QueryBuilder();
		qb.setEntityName(entityType.getName());
		qb.setSelectFields(String.join(",", fields));
		qb.setFilters(provider.getQFilters().toArray(new QFilter[0]));
		qb.setOrderBys(orderBy);
		qb.setSelectedAllRows(selectedAllRows);
		qb.setReturnEntityType(returnType);
		return qb;
	}
}
