/*
 * Serves a list page from rows supplied outside the database first, then fills the rest of the
 * page with the database rows of the parent ListDataProvider, so both appear as one paged list.
 * The supplier is called once, with a predicate that checks each object against the current query
 * builder's QFilters, the entity type and the order-by expression, and its result is cached for
 * all later pages and counts. getData must build and store the query builder before reading
 * supplied rows, because both the row type and the filters come from it. Every count adds the
 * supplied list size to the database count.
 */
package kd.bos.newdevportal.domaindefine;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.QueryBuilderFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;

/**
 *  data provider based on XML
 *
 */
public class XmlDataProvider extends ListDataProvider {

    private final static Log log = LogFactory.getLog(XmlDataProvider.class);

    /**
     * Row number column, written into every returned row with values counting up from the start
     * offset.
     */
    private final static String FSEQ = "fseq";//column of line number

    /**
     * Must be set through initDataList before getData or any count method runs, since getDataList
     * calls it directly.
     */
    private OutDataSupplier<Predicate<DynamicObject>, DynamicObjectType, String, List<DynamicObject>> dataSupplier;

    /**
     * Filled on the first getDataList call and reused afterwards; nothing here resets it, so the
     * supplier runs at most once per provider.
     */
    private List<DynamicObject> cacheDataList = null;

    /**
     * Local copy of the parent's flag, read by getData when it builds the query builder.
     */
    private boolean isSelectedAllRows;

    /**
     * default order
     */
    private boolean defaultOrder = true;

    //initial the data source
    public void initDataList(OutDataSupplier<Predicate<DynamicObject>, DynamicObjectType, String, List<DynamicObject>> dataSupplier) {
        this.dataSupplier = dataSupplier;
    }

    /**
     * Set default order flag.
     *
     * @param defaultOrder default order flag
     */
    @Override
    public void setDefaultOrder(boolean defaultOrder) {
        super.setDefaultOrder(defaultOrder);
        // Kept locally because getData passes it to QueryBuilderFactory.
        this.defaultOrder = defaultOrder;
    }

    /**
     * Set select all row flag.
     *
     * @param isSelectedAllRows select all row flag
     */
    @Override
    protected void setSelectedAllRows(boolean isSelectedAllRows) {
        super.setSelectedAllRows(isSelectedAllRows);
        this.isSelectedAllRows = isSelectedAllRows;
    }

    /**
     * Get data from the data source by the appointed range.
     *
     * @param start Start row.
     * @param limit Limit count.
     * @return Result dynamic object collection.
     */
    @Override
    public DynamicObjectCollection getData(int start, int limit) {

        // When all rows are selected and only primary keys are wanted, list and key fields are
        // narrowed to the PK fields first, so the query builder created next returns only those
        // columns.
        if (isSelectedAllRows && isOnlyPK4SelectedAllRows()) {
            // only query pk fields when all rows are selected
            setListFields(getPKFields());
            setKeyFields(getPKFields());
        }

        // The builder has to be created and stored before getOutData, which takes its return
        // entity type and, through getDataList, its filters.
        QueryBuilder thisQueryBuilder = QueryBuilderFactory.createQueryBuilder(this,
                start, limit,
                false,
                this.isSelectedAllRows,
                defaultOrder
        );

        thisQueryBuilder.setSelectedAllRows(this.isSelectedAllRows);

        setQueryBuilder(thisQueryBuilder);

        //data source of xml
        DynamicObjectCollection rows = getOutData(start, limit);
        // Rows are numbered from the requested start, before it is turned into a database offset.
        int seq = start;

        // A full page from the supplied rows skips the database. Example with 30 supplied rows and
        // limit 20: start 20 yields 10 supplied rows, then the database is read from 0 for 10
        // rows; start 40 yields none, so the database offset becomes 40 - 30 = 10 for 20 rows.
        if (rows.size() < limit) {
            //haven't return all data 
            if (rows.isEmpty()) {
                //no data return from xml
                List<DynamicObject> dataList = getDataList();
                //xml数据已全部消耗，数据库的起始位置减去xml数据量
                start = start - dataList.size();
            } else {
                //xml数据不足，数据库数据从头开始取
                start = 0;
            }

            //after xml data source, with db data source
            DynamicObjectCollection dbRows = super.getData(start, limit - rows.size());

            // Database rows are appended, so supplied rows always come first in a mixed page.
            rows.addAll(dbRows);

        }

        for (DynamicObject row : rows) {
            row.set(FSEQ, seq++);
        }

        // The combined rows replace the query result, so later reads of the result see the same
        // page.
        getQueryResult().setCollection(rows);

        return rows;
    }


    /**
     * Copies entries start to start + limit - 1 into new objects of the query's return type,
     * taking only properties whose names also exist on the supplied object's type and leaving
     * others unset. It stops at the end of the list, so it returns fewer than limit rows, or none
     * when start is past the end.
     */
    private DynamicObjectCollection getOutData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(getQueryBuilder().getReturnEntityType(), null);
        List<DynamicObject> dataList = getDataList();
        for (int i = start; i < start + limit; i++) {
            if (i >= dataList.size()) {
                break;
            }

            DynamicObject row = new DynamicObject(rows.getDynamicObjectType());

            for (IDataEntityProperty property : rows.getDynamicObjectType().getProperties()) {
                // ignore the field not exist in xml
                if (dataList.get(i).getDynamicObjectType().getProperties().get(property.getName()) != null) {
                    property.setValue(row, dataList.get(i).get(property.getName()));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private List<DynamicObject> getDataList() {
        if (cacheDataList == null) {
            // Lazy load: the predicate is isFilter, so the supplier can drop objects that fail the
            // list filters current at this first call.
            cacheDataList = dataSupplier.apply(this::isFilter, getEntityType(), getOrderByExpr());
        }
        return cacheDataList;
    }

    /**
     * True when the combined supplied and database count is above getMaxReturnData.
     */
    public boolean isExceedMaxCount() {
        return getMaxCount() > getMaxReturnData();
    }

    @Override
    public int getBillDataCount() {
        // This count and the two below all add the cached supplied list size to the parent's
        // database figure.
        List<DynamicObject> dataList = getDataList();
        return dataList.size() + super.getBillDataCount();
    }

    @Override
    public int getMaxCount() {
        List<DynamicObject> dataList = getDataList();
        return dataList.size() + super.getMaxCount();
    }

    @Override
    public int getRealCount() {
        List<DynamicObject> dataList = getDataList();
        return dataList.size() + super.getRealCount();
    }

    //XML过滤
    private boolean isFilter(DynamicObject data) {
        // Every filter must pass; an empty filter array accepts every object. The filters are read
        // from the query builder at call time, so it must already be set.
        log.info(String.format("XmlDataProvider filters: %s", Arrays.asList(getQueryBuilder().getFilters())));
        for (QFilter qFilter : getQueryBuilder().getFilters()) {
            boolean value = isOneFilter(data, qFilter);
            if (value) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 过滤条件
     */
    private boolean isOneFilter(DynamicObject data, QFilter qFilter) {
        //remove the impact of invalid filter
        String qFilterProperty = qFilter.getProperty();
        // A property named "1" marks a constant filter and skips the lookup; any other property
        // missing from the object's type rejects the object whatever the operator.
        if (!StringUtils.equals("1", qFilterProperty)) {
            IDataEntityProperty property = data.getDataEntityType().getProperties().get(qFilter.getProperty());
            if (null == property) {
                return false;
            }
        }

        // Operators are matched lower-cased, so "LIKE" and "like" are the same; any operator not
        // listed below throws a KDException.
        switch (qFilter.getCP().toLowerCase()) {
            case "=":
                //remove the impact of invalid filter
                if (StringUtils.equals("1", qFilterProperty)) {
                    // The constant "=" filter passes every object, while the constant "!=" below
                    // rejects every object.
                    return true;
                }
                // filter empty value
                if (qFilter.getValue().equals(QEmptyValue.value)) {
                    // Null and the empty string both count as empty.
                    return (data.get(qFilter.getProperty()) == null)
                            || data.get(qFilter.getProperty()).equals("");
                }
                return isEqual(data.get(qFilter.getProperty()), qFilter.getValue());
            case "!=":
            case "<>":

                if (StringUtils.equals("1", qFilterProperty)) {
                    return false;
                }
                // filter not empty value
                if (qFilter.getValue().equals(QEmptyValue.value)) {
                    return (data.get(qFilter.getProperty()) != null) &&
                            !data.get(qFilter.getProperty()).equals("");
                }
                return data.get(qFilter.getProperty()) != null && !isEqual(data.get(qFilter.getProperty()), qFilter.getValue());

            case "ftlike":
                // FT like
                return isFTLikeFilter(data, qFilter);

            case "like":
                // The filter value is cast to String, so like filters need a string pattern.
                return likeCompare(data.get(qFilter.getProperty()), (String) qFilter.getValue(), false);

            case "not like":
                return likeCompare(data.get(qFilter.getProperty()), (String) qFilter.getValue(), true);

            case "in":
                Object value = qFilter.getValue();
                // The values may be an array, a List or a Set; any other value type makes both in
                // and not in return false.
                if (value instanceof Object[]) {
                    return inCompare(data.get(qFilter.getProperty()),
                            (Object[]) value, false);
                } else if (value instanceof List || value instanceof Set) {
                    value = ((Collection) value).toArray(new Object[0]);
                    return inCompare(data.get(qFilter.getProperty()),
                            (Object[]) value, false);
                }
                return false;

            case "not in":
                value = qFilter.getValue();
                if (value instanceof Object[]) {
                    return inCompare(data.get(qFilter.getProperty()),
                            (Object[]) value, true);
                } else if (value instanceof List || value instanceof Set) {
                    value = ((Collection) value).toArray(new Object[0]);
                    return inCompare(data.get(qFilter.getProperty()),
                            (Object[]) value, true);
                }
                return false;

            case "is not null":
                return !StringUtils.isBlank(data.get(qFilter.getProperty()));


            default:
                throw new KDException(BosErrorCode.paramError,
                        ResManager.loadKDString("%s不支持比较符号。", "XmlDataProvider_0",
                                "bos-devportal-new-plugin", qFilter.getCP()));
        }
    }

    /**
     * The value must read "names#values", names split on commas and values split on the backspace
     * character; any other shape, such as no '#', passes the object. Example: "name,number#abc"
     * passes when name or number contains "abc", ignoring case.
     */
    private boolean isFTLikeFilter(DynamicObject data, QFilter qFilter) {

        String filterValue = (String) qFilter.getValue();
        String[] nameValues = filterValue.split("#");
        if (nameValues.length != 2) {
            return true;
        }
        String[] names = nameValues[0].split(",");
        String[] values = nameValues[1].split("\b");

        boolean isOk = false;

        for (String name : names) {
            for (String value : values) {
                if (contains(data.get(name), value)) {
                    isOk = true;
                    break;
                }
            }
            if (isOk) break;
        }
        return isOk;
    }

    /**
     * Booleans are compared as "1" or "0", so true contains "1"; other values compare by
     * lower-cased toString; null contains nothing.
     */
    private boolean contains(Object data, Object value) {
        if (data == null) {
            return false;
        }
        if (data instanceof Boolean) {
            return ((boolean) data ? "1" : "0")
                    .contains(value.toString());
        }
        return data.toString().toLowerCase()
                .contains(value.toString().toLowerCase());
    }

    /**
     * Booleans match "1" or "0", localized text matches its current-language value, and everything
     * else uses equals, so an Integer 1 does not equal a Long 1. Null equals nothing.
     */
    private boolean isEqual(Object data, Object value) {
        if (data == null) {
            return false;
        }
        // filter boolean
        if (data instanceof Boolean) {
            return ((boolean) data ? "1" : "0").equals(value.toString());
        }

        // filter multilanguage text by current language
        if (data instanceof ILocaleString) {
            return ((ILocaleString) data).getLocaleValue().equals(value);
        }

        return data.equals(value);
    }

    /**
     * Like endsWith below, a Boolean only matches "1" or "0" exactly, not by prefix or suffix.
     */
    private boolean startsWith(Object data, Object value) {
        // filter boolean
        if (data instanceof Boolean) {
            return ((boolean) data ? "1" : "0").equals(value.toString());
        }

        return data.toString().startsWith(value.toString());
    }

    private boolean endsWith(Object data, Object value) {
        // filter boolean
        if (data instanceof Boolean) {
            return ((boolean) data ? "1" : "0").equals(value.toString());
        }

        return data.toString().endsWith(value.toString());
    }

    /**
     * A null value fails both in and not in; otherwise (!reverse) == result returns the match for
     * in and its negation for not in.
     */
    private boolean inCompare(Object data, Object[] value, boolean reverse) {
        if (data == null) {
            return false;
        }

        boolean result = false;

        for (Object o : value) {
            if (isEqual(data, o)) {
                result = true;
                break;
            }
        }

        return (!reverse) == result;
    }

    /**
     * Leading and trailing % are stripped and decide the test: both give contains, only trailing
     * gives startsWith, only leading or none gives endsWith. Example: "%ab%" contains "ab", "ab%"
     * starts with it, and both "%ab" and "ab" end with it. Null fails like and not like alike.
     */
    private boolean likeCompare(Object data, String value, boolean reverse) {
        if (data == null) {
            return false;
        }

        boolean left = false;
        if (value.startsWith("%")) {
            left = true;
            value = value.substring(1);
        }

        boolean right = false;
        if (value.endsWith("%")) {
            right = true;
            value = value.substring(0, value.length() - 1);
        }

        boolean result;

        if (left && right) {
            result = contains(data, value);

        } else if (right) {
            result = startsWith(data, value);

        } else {
            result = endsWith(data, value);
        }

        return (!reverse) == result;
    }
}
