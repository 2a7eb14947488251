// Stand-in of the host platform: extension lock rules: locks set in metadata (and its parents), common rules from
// the host table ext_lock_rule, and property values of the base metadata an extension may not change.
package kd.bos.metadata.extensible;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IPageCache;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class ExtensibleDao {
	/** The most specific common rule for the property (a null model or operation type in a rule matches any); unlock when none. */
	public static ExtLockTypeEnum getCommonExtLockType(String elementType, String modelType, String opType, String propName) {
		String sql = "select locktype from ext_lock_rule where elementtype = ? and propname = ?"
				+ " and (modeltype is null or modeltype = ?) and (optype is null or optype = ?)"
				+ " order by case when modeltype is null then 1 else 0 end, case when optype is null then 1 else 0 end";
		String lock = DB.query(DBRoute.meta, sql, new Object[] { elementType, propName, modelType, opType },
				rs -> rs.next() ? rs.getString(1) : null);
		return lock == null ? ExtLockTypeEnum.unlock : ExtLockTypeEnum.valueOf(lock);
	}

	/** The lock set on the element's property in the metadata or else the nearest parent (base) that sets one, else the common rule. */
	public static ExtLockTypeEnum getExtLockType(AbstractMetadata meta, String elementType, String modelType, String itemId,
			String propName) {
		MetaCategory category = meta instanceof EntityMetadata ? MetaCategory.Entity : MetaCategory.Form;
		for (AbstractMetadata m = meta; m != null; m = isBlank(m.getParentId()) ? null : MetadataDao.readMeta(m.getParentId(), category)) {
			for (ExtElement ext : m.getExtElements() == null ? List.<ExtElement>of() : m.getExtElements()) {
				if (!elementType.equals(ext.getType()) || ext.getItems() == null) {
					continue;
				}
				for (Item item : ext.getItems()) {
					String lock = itemId.equals(item.getId()) ? item.getPropExtLockType(propName) : ExtLockTypeEnum.defaults.name();
					if (!ExtLockTypeEnum.defaults.name().equals(lock)) {
						return ExtLockTypeEnum.valueOf(lock);
					}
				}
			}
		}
		return getCommonExtLockType(elementType, modelType, null, propName);
	}

	/**
	 * The value of the property propName of the element itemId (the root element when the base has no such id) in the
	 * base metadata parentId, turned into ids by toIds; kept in the page cache unless refresh is asked. Empty without a base.
	 */
	public static Set<String> getBasePropIds(IPageCache pageCache, MetaCategory category, String itemId, String parentId,
			String propName, boolean refresh, Function<Object, Set<String>> toIds) {
		if (isBlank(parentId)) {
			return new HashSet<>();
		}
		String cacheKey = "basePropIds_" + category + "_" + parentId + "_" + itemId + "_" + propName;
		String cached = pageCache == null ? null : pageCache.get(cacheKey);
		if (!refresh && cached != null) {
			return new HashSet<>(JSON.parseArray(cached, String.class));
		}
		AbstractMetadata base = MetadataDao.readMeta(parentId, category);
		AbstractElement element = null;
		if (base instanceof EntityMetadata) {
			element = ((EntityMetadata) base).getItemById(itemId);
			element = element != null ? element : ((EntityMetadata) base).getRootEntity();
		} else if (base instanceof FormMetadata) {
			element = ((FormMetadata) base).getItem(itemId);
			element = element != null ? element : ((FormMetadata) base).getRootAp();
		}
		Object value = element == null ? null : propertyValue(element, propName);
		Set<String> ids = value == null ? new HashSet<>() : toIds.apply(value);
		if (pageCache != null) {
			pageCache.put(cacheKey, JSON.toJSONString(ids));
		}
		return ids;
	}

	private static Object propertyValue(Object bean, String propName) {
		for (Method m : bean.getClass().getMethods()) {
			if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + propName) || m.getName().equalsIgnoreCase("is" + propName))) {
				try {
					return m.invoke(bean);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	private static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}
}
