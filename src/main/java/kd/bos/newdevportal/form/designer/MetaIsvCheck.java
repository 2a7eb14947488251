/*
 * Blocks designer saves by a non-official developer when new or renamed items lack that
 * developer's prefix: control keys, entity field keys, column names and table names. checkEntity
 * and check share the same early exits, then turn the new and origin maps into metadata with
 * FormMetadataConverter. Items are matched by id against the origin, so untouched items always
 * pass. Every checker writes into one shared map keyed by item id, and any entry opens the result
 * form. check must call setBillType before fieldCheck, because the blank-list exemption reads the
 * flag it leaves in the page cache.
 */
package kd.bos.newdevportal.form.designer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.isv.ISVService;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.dao.converter.IMetadataConverter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.filter.FastSearchGridViewAp;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.filter.FilterGridViewAp;
import kd.bos.metadata.filter.SchemeFilterViewAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListCardViewAp;
import kd.bos.metadata.list.ListFormAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.metadata.list.QingViewAp;
import kd.bos.param.ParameterReader;

/**
 * 校验二开实体标识规范/数据库字段前缀
 *
 */
public class MetaIsvCheck {

    /**
     * Resource project name passed to every ResManager lookup in this class, for labels and
     * messages alike.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    public static final String ISV_KINGDEE = "kingdee";

    /**
     * Compared as a string because page cache values are stored and read as strings.
     */
    private static final String TRUE = "true";

    /**
     * Tags each IsvCheckResult with the metadata it came from; within this class only Form and
     * List are ever passed to the checkers.
     */
    public enum MetaType {

        Form,

        List,

        Mob,

        MobList;

        /**
         * Returns the localized display label; the default branch cannot be reached for the four
         * constants and would yield an empty LocaleString.
         */
        public ILocaleString getName() {
            switch (this) {
                case Form:
                    return ResManager.getLocaleString("表单", "MetaIsvCheck_0", BOS_DESIGNER_PLUGIN);
                case List:
                    return ResManager.getLocaleString("列表", "MetaIsvCheck_1", BOS_DESIGNER_PLUGIN);
                case Mob:
                    return ResManager.getLocaleString("移动表单", "MetaIsvCheck_2", BOS_DESIGNER_PLUGIN);
                case MobList:
                    return ResManager.getLocaleString("移动列表", "MetaIsvCheck_3", BOS_DESIGNER_PLUGIN);
                default:
                    return new LocaleString();
            }
        }

    }

    /**
     * 校验执行
     *
     * @return 校验结果，true: 校验通过；false: 有非合规内容并已弹出校验结果
     */
    public static boolean checkEntity(IFormView view, Map<String, Object> newMetaMap,
                                      Map<String, Object> originMetaMap) {
        // The ISV id drives every prefix below; for id "abc" the control or key prefix is "abc_",
        // the table prefix "tk_abc_" and the column prefix "fk_abc_".
        String isv = ISVService.getISVInfo().getId();
        // 官方开发不校验
        if (ISVService.hasKingdeeRule(isv)) {
            return true;
        }
        // A public parameter can switch the whole check off; see isNeedCheckIsv for the defaults.
        if (!isNeedCheckIsv()) {
            return true;
        }
        // ISV ids beginning with a digit are exempt from every prefix rule.
        if (startWithNumber(isv)) {
            return true;
        }
        String modelType = (String)newMetaMap.get("modelType");
        // 打印模板不校验
        if ("PrintModel".equalsIgnoreCase(modelType)) {
            return true;
        }

        // Both maps go through the same converter so that items in the two results can be matched
        // by id.
        IMetadataConverter converter = new FormMetadataConverter();
        AbstractMetadata originMeta = converter.convertTo(originMetaMap);
        AbstractMetadata newMeta = converter.convertTo(newMetaMap);
        // 新增单据不校验
        if (!(null != originMeta && !(originMeta instanceof PrintMetadata))) {
            return true;
        }
        if (!(null != newMeta && !(newMeta instanceof PrintMetadata))) {
            return true;
        }
        // 标识校验
        Map<String, IsvCheckResult> checkResultMap = new HashMap<>();
        // This entry point checks only entity field keys plus entity columns and tables, not form
        // controls, and it never sets the blank-bill flag.
        entityKeyCheck(isv, MetaType.Form, newMeta, originMeta, checkResultMap);
        // 校验指定实体
        entityCheck(isv, MetaType.Form, newMeta, originMeta, checkResultMap);
        if (checkResultMap.isEmpty()) {
            return true;
        }
        // One row per offending item id is shown; the false result tells the caller the save was
        // stopped.
        FormShowParameter parameter = MetaIsvCheckResultPlugIn.show(checkResultMap.values());
        view.showForm(parameter);
        return false;
    }

    /**
     * 校验执行
     *
     * @return 校验结果，true: 校验通过；false: 有非合规内容并已弹出校验结果
     */
    public static boolean check(IFormView view, Map<String, Object> newMetaMap, String originMetaCache,
                                OperateOption ops) {
        // 是否忽略实体校验
        RefObject<String> ignoreEntity = new RefObject<>();
        // The option is read as a string; if it is absent the value stays null,
        // Boolean.parseBoolean(null) is false, and the entity check therefore runs.
        ops.tryGetVariableValue("ignoreEntity", ignoreEntity);
        boolean entityCheck = !Boolean.parseBoolean(ignoreEntity.getValue()); // 是否需要检查实体，仅当需要忽略时跳过检查，默认检查实体
        String isv = ISVService.getISVInfo().getId();
        // 官方开发不校验
        if (ISVService.hasKingdeeRule(isv)) {
            return true;
        }
        if (!isNeedCheckIsv()) {
            return true;
        }

        if (startWithNumber(isv)) {
            return true;
        }
        // A blank cache leaves an empty map; if that converts to nothing usable, the origin test
        // below lets the save pass.
        Map<String, Object> originMetaMap = new HashMap<>();
        if (StringUtils.isNotBlank(originMetaCache)) {
            originMetaMap = (Map<String, Object>)SerializationUtils.fromJsonString(originMetaCache, Map.class);
        }
        String modelType = (String)newMetaMap.get("modelType");
        // 打印模板不校验
        if ("PrintModel".equalsIgnoreCase(modelType)) {
            return true;
        }

        IMetadataConverter converter = new FormMetadataConverter();
        AbstractMetadata originMeta = converter.convertTo(originMetaMap);
        AbstractMetadata newMeta = converter.convertTo(newMetaMap);
        // 新增单据不校验
        if (!(null != originMeta && !(originMeta instanceof PrintMetadata))) {
            return true;
        }
        if (!(null != newMeta && !(newMeta instanceof PrintMetadata))) {
            return true;
        }
        // Must run before fieldCheck, because isBlankListMeta reads the flag this stores in the
        // page cache.
        setBillType(view, newMeta);
        // 控件校验
        Map<String, IsvCheckResult> checkResultMap = new HashMap<>();
        // The form controls, the list controls embedded in the bill form and the entity items all
        // feed one map; an id failing several rules gets a single result holding several
        // descriptions.
        fieldCheck(isv, MetaType.Form, newMeta, originMeta, checkResultMap, view);

        // 单据中列表元数据的控件校验
        subFormFieldCheck(isv, newMeta, originMeta, checkResultMap, view);

        // 校验指定实体
        if (entityCheck) {
            entityCheck(isv, MetaType.Form, newMeta, originMeta, checkResultMap);
        }

        if (checkResultMap.isEmpty()) {
            return true;
        }
        FormShowParameter parameter = MetaIsvCheckResultPlugIn.show(checkResultMap.values());
        view.showForm(parameter);
        return false;
    }

    /**
     * Uses a fresh OperateOption with no ignoreEntity variable, so the entity check always runs.
     */
    public static boolean check(IFormView view, Map<String, Object> newMetaMap, String originMetaCache) {
        return check(view, newMetaMap, originMetaCache, OperateOption.create());
    }

    /**
     * Flags a top-level bill or base form (blank parentId) in the page cache; nothing is stored
     * when view is null or the metadata is not a FormMetadata.
     */
    private static void setBillType(IFormView view, AbstractMetadata metadata) {
        if (!(metadata instanceof FormMetadata && view != null)) {
            return;
        }
        String modelType = metadata.getModelType();
        String parentId = metadata.getParentId();
        if (StringUtils.isBlank(parentId)
                && ("BillFormModel".equals(modelType) || "BaseFormModel".equals(modelType))) {
            view.getPageCache().put("metaIsvCheck_blankBill", TRUE);
        }
    }

    /**
     * Trims before testing, so " 9ab" counts as starting with a digit; blank input returns false.
     */
    protected static boolean startWithNumber(String str) {
        if (StringUtils.isBlank(str)) {
            return false;
        }
        char first = str.trim().charAt(0);
        return first >= '0' && first <= '9';
    }

    /**
     * Checking is on unless the cached public parameters hold "designer_isv_check" as false; a
     * missing cache or a missing key both mean check, and the value is cast straight to boolean.
     */
    private static boolean isNeedCheckIsv() {
        Map<String, Object> cache = ParameterReader.loadPublicParameterFromCache();
        if (null == cache || cache.isEmpty()) {
            return true;
        }
        Object needIsvCheck = cache.get("designer_isv_check");
        if (null == needIsvCheck) {
            return true;
        }
        return (boolean)needIsvCheck;
    }

    /**
     * 校验列表，由表单控件校验
     */
    private static void subFormFieldCheck(String isv, AbstractMetadata newMeta, AbstractMetadata originMeta,
                                          Map<String, IsvCheckResult> checkResultMap, IFormView view) {
        // 找到原、新单据中的单据表单控件，取其列表元数据
        BillFormAp originBillFormAp = ((FormMetadata)originMeta).getItems().stream()
                .filter(control -> control instanceof BillFormAp)
                .map(control -> (BillFormAp)control)
                .findFirst()
                .orElse(null);
        BillFormAp newBillFormAp = ((FormMetadata)newMeta).getItems().stream()
                .filter(control -> control instanceof BillFormAp)
                .map(control -> (BillFormAp)control)
                .findFirst()
                .orElse(null);
        // Only the first BillFormAp found in each form is used; if the new form has none,
        // fieldCheck returns at once, and if only the origin lacks one, every new list control
        // must carry the prefix.
        FormMetadata originListMeta = null == originBillFormAp ? null : originBillFormAp.getListMeta();
        FormMetadata newListMeta = null == newBillFormAp ? null : newBillFormAp.getListMeta();
        // Passing MetaType.List enables the blank-list exemption in checkField for these controls.
        fieldCheck(isv, MetaType.List, newListMeta, originListMeta, checkResultMap, view);
    }

    /**
     * 实体校验
     */
    protected static void entityCheck(String isv, MetaType metaType, AbstractMetadata newMeta, AbstractMetadata originMeta,
                                      Map<String, IsvCheckResult> checkResultMap) {
        // 构建原元数据中的表、字段映射
        Map<String, String> originTableMap = new HashMap<>();
        // Maps item id to column name (a field's field name, or a bill entity's primary key field
        // name); originTableMap maps item id to table name for entities and multi-basedata fields.
        Map<String, String> originTableFieldMap = new HashMap<>();
        // Assumes the converter yields a FormMetadata; callers have already rejected null and
        // PrintMetadata.
        EntityMetadata originEntityMeta = ((FormMetadata)originMeta).getEntityMetadata();
        if (originEntityMeta != null) {
            List<EntityItem<?>> originEntityItems = originEntityMeta.getItems();
            for (EntityItem<?> item : originEntityItems) {
                if (item instanceof Field) {
                    originTableFieldMap.put(item.getId(), ((Field)item).getFieldName());
                    if (item instanceof MulBasedataField) {
                        originTableMap.put(item.getId(), ((MulBasedataField)item).getTableName());
                    }
                } else if (item instanceof Entity) {
                    originTableMap.put(item.getId(), ((Entity)item).getTableName());
                    if (item instanceof BillEntity) {
                        originTableFieldMap.put(item.getId(), ((BillEntity)item).getPkFieldName());
                    }
                }
            }
        }

        // 表名、字段名前缀
        String tablePrefixCheck = "tk_" + isv + "_";
        // Prefixes are compared ignoring case, so for id "abc" a column "FK_ABC_qty" passes.
        String fieldPrefixCheck = "fk_" + isv + "_";

        EntityMetadata newEntityMeta = ((FormMetadata)newMeta).getEntityMetadata();
        // Without entity metadata in the new form there are no fields or tables to check.
        if (newEntityMeta == null) {
            return;
        }
        List<EntityItem<?>> entityItems = newEntityMeta.getItems();
        for (EntityItem<?> item : entityItems) {
            if (item instanceof Field) {
                String id = item.getId();
                String field = ((Field)item).getFieldName();
                // A field's column name is checked against the column it had in the origin under
                // the same id.
                if (!checkField(id, field, fieldPrefixCheck, originTableFieldMap)) {
                    LocaleString nameLocale = item.getName();
                    String name = (nameLocale == null ? "" : nameLocale.getLocaleValue());
                    String msgLocale = ResManager.loadKDString("字段名“%1$s”不符合规范：“%2$s”，请修改。",
                            "MetaIsvCheck_4",
                            BOS_DESIGNER_PLUGIN);
                    String msg = String.format(msgLocale, field, fieldPrefixCheck);
                    // computeIfAbsent merges findings per id; a multi-basedata field with both a
                    // bad column and a bad table gets one result with field, table and two
                    // descriptions.
                    IsvCheckResult result = checkResultMap.computeIfAbsent(id, k -> new IsvCheckResult(id, name));
                    result.setField(field);
                    result.addDescription(msg);
                    result.setMetaType(metaType);
                }
                // A multi-basedata field also owns a table, so its table name is checked as well,
                // against the table-name map.
                if (item instanceof MulBasedataField) {
                    String tableName = ((MulBasedataField)item).getTableName();
                    if (!checkField(id, tableName, tablePrefixCheck, originTableMap)) {
                        LocaleString nameLocale = item.getName();
                        String name = (nameLocale == null ? "" : nameLocale.getLocaleValue());
                        String msgLocale = ResManager.loadKDString("表名“%1$s”不符合规范：“%2$s”，请修改。",
                                "MetaIsvCheck_5",
                                BOS_DESIGNER_PLUGIN);
                        String msg = String.format(msgLocale, tableName, tablePrefixCheck);
                        IsvCheckResult result = checkResultMap.computeIfAbsent(id, k -> new IsvCheckResult(id, name));
                        result.setTable(tableName);
                        result.addDescription(msg);
                        result.setMetaType(metaType);
                    }
                }
            }
            // Entities (the header and entries) are checked on table name only, against the origin
            // table map.
            if (item instanceof Entity) {
                // 子实体校验
                String id = item.getId();
                String tableName = ((Entity)item).getTableName();
                // 分录校验
                if (!checkField(id, tableName, tablePrefixCheck, originTableMap)) {
                    String msgLocale = ResManager.loadKDString("表名“%1$s”不符合规范：“%2$s”，请修改。",
                            "MetaIsvCheck_5",
                            BOS_DESIGNER_PLUGIN);
                    String msg = String.format(msgLocale, tableName, tablePrefixCheck);
                    LocaleString nameLocale = item.getName();
                    String name = (nameLocale == null ? "" : nameLocale.getLocaleValue());
                    IsvCheckResult result = checkResultMap.computeIfAbsent(id, k -> new IsvCheckResult(id, name));
                    result.setTable(tableName);
                    result.addDescription(msg);
                    result.setMetaType(metaType);
                }
            }
        }
    }

    /**
     * 标识校验
     */
    protected static void entityKeyCheck(String isv, MetaType metaType, AbstractMetadata newMeta,
                                         AbstractMetadata originMeta, Map<String, IsvCheckResult> checkResultMap) {
        // 构建原元数据中的标识映射
        Map<String, String> originFieldKeyMap = new HashMap<>();
        // Keys are gathered only for fields and bill entities, but the loop below checks field
        // keys only.
        EntityMetadata originEntityMeta = ((FormMetadata)originMeta).getEntityMetadata();
        if (originEntityMeta != null) {
            List<EntityItem<?>> originEntityItems = originEntityMeta.getItems();
            for (EntityItem<?> item : originEntityItems) {
                if (item instanceof Field) {
                    originFieldKeyMap.put(item.getId(), item.getKey());
                } else if (item instanceof Entity) {
                    if (item instanceof BillEntity) {
                        originFieldKeyMap.put(item.getId(), item.getKey());
                    }
                }
            }
        }

        EntityMetadata newEntityMeta = ((FormMetadata)newMeta).getEntityMetadata();
        if (newEntityMeta != null) {
            List<EntityItem<?>> entityItems = newEntityMeta.getItems();
            // 标识前缀
            String fieldKeyPrefixCheck = isv + "_";
            for (EntityItem<?> item : entityItems) {
                if (item instanceof Field) {
                    String id = item.getId();
                    String key = item.getKey();
                    if (!checkField(id, key, fieldKeyPrefixCheck, originFieldKeyMap)) {
                        LocaleString nameLocale = item.getName();
                        String name = (nameLocale == null ? "" : nameLocale.getLocaleValue());
                        String msgLocale = ResManager.loadKDString("标识“%1$s”不符合二开的前缀规范：“%2$s”，请修改。",
                                "MetaIsvCheck_6",
                                BOS_DESIGNER_PLUGIN);
                        String msg = String.format(msgLocale, key, fieldKeyPrefixCheck);
                        IsvCheckResult result = checkResultMap.computeIfAbsent(id, k -> new IsvCheckResult(id, name));
                        // The failing key is stored as the result's control value, the same slot
                        // fieldCheck fills for control keys.
                        result.setControl(key);
                        result.addDescription(msg);
                        result.setMetaType(metaType);
                    }
                }
            }
        }
    }

    /**
     * Passes no view, so the blank-list exemption in checkField can never apply on this path.
     */
    protected static void checkControl(String isv, MetaType metaType, FormMetadata newMeta,
                                       FormMetadata originMeta, Map<String, IsvCheckResult> checkResultMap) {
        fieldCheck(isv, metaType, newMeta, originMeta, checkResultMap, null);
    }

    /**
     * 校验控件标识前缀
     */
    private static void fieldCheck(String isv, MetaType metaType, AbstractMetadata newMeta,
                                   AbstractMetadata originMeta, Map<String, IsvCheckResult> checkResultMap, IFormView view) {
        // A null new metadata happens when the form has no embedded list; a null origin leaves the
        // origin map empty, so every control then counts as new.
        if (null == newMeta) {
            return;
        }
        // 构建原元数据中的控件、字段映射
        Map<String, String> originControlMap = new HashMap<>(16);
        if (null != originMeta) {
            List<ControlAp<?>> originControls = ((FormMetadata)originMeta).getItems();
            for (ControlAp<?> control : originControls) {
                originControlMap.put(control.getId(), control.getKey());
            }
        }
        // 控件校验
        String controlPrefixCheck = isv + "_";
        List<ControlAp<?>> controls = ((FormMetadata)newMeta).getItems();
        for (ControlAp<?> control : controls) {
            // 移动表单、列表表单不做校验
            if (control instanceof MobileFormAp || control instanceof MobileBillFormAp
                    || control instanceof ListFormAp) {
                continue;
            }
            String id = control.getId();
            String key = control.getKey();
            LocaleString nameLocale = control.getName();
            String name = (nameLocale == null ? "" : nameLocale.getLocaleValue());
            // The metaType, newMeta and view arguments are only used for list metadata, to exempt
            // default controls of a blank form.
            if (!checkField(id, key, controlPrefixCheck, originControlMap, metaType, newMeta, view)) {
                String msgLocale = ResManager.loadKDString("标识“%1$s”不符合二开的前缀规范：“%2$s”，请修改。",
                        "MetaIsvCheck_6",
                        BOS_DESIGNER_PLUGIN);
                String msg = String.format(msgLocale, key, controlPrefixCheck);
                IsvCheckResult result = checkResultMap.computeIfAbsent(id, k -> new IsvCheckResult(id, name));
                result.setControl(key);
                result.addDescription(msg);
                result.setMetaType(metaType);
            }
        }
    }

    /**
     * 字段校验，不通过返回false，否则true
     *
     * @return boolean
     */
    private static boolean checkField(String id, String field, String expectPrefix, Map<String, String> originMap) {
        // Uses MetaType.Form with no metadata or view, so the blank-list exemption is never
        // reached.
        return checkField(id, field, expectPrefix, originMap, MetaType.Form, null, null);
    }

    private static boolean checkField(String id, String field, String expectPrefix, Map<String, String> originMap,
                                      MetaType metaType, AbstractMetadata newMeta, IFormView view) {
        // 空字段直接通过校验
        if (StringUtils.isBlank(id) || StringUtils.isBlank(field)) {
            return true;
        }
        if (metaType == MetaType.List) {
            // 对于空白表单，提交时有概率会新增空的列表字段元数据，无需校验该型新增控件标识
            if (isBlankListMeta(id, newMeta, view)) {
                return true;
            }
        }
        // 新增项(id不在原元数据中)须带前缀
        if (!originMap.containsKey(id) && !StringUtils.startsWithIgnoreCase(field, expectPrefix)) {
            return false;
        }
        // 已有项被修改时须带前缀
        String originField = originMap.get(id);
        // Uses StringUtils.equals so that a null origin value compared with a non-blank new value
        // counts as a change.
        if (originMap.containsKey(id) && !StringUtils.equals(field, originField)
                && !StringUtils.startsWithIgnoreCase(field, expectPrefix)) {
            return false;
        }
        return true;
    }

    /**
     * 对于空白表单，其默认可能仍会产生一个列表字段，但列表中没有该字段，不应校验该字段的key
     *
     * @return 是否空表单模式下的列表字段
     */
    private static boolean isBlankListMeta(String id, AbstractMetadata newMeta, IFormView view) {
        // Both conditions must hold: the page is flagged as blank, and the control is a listed
        // default type that still has its default key.
        if (!isBlankListMeta(view)) {
            return false;
        }
        // The control is looked up by id in the new metadata; an id not found there gets no
        // exemption.
        ControlAp<?> item = ((FormMetadata)newMeta).getItem(id);
        if (item == null) {
            return false;
        }
        String key = item.getKey();
        // key在清单中即排除
        String controlKey = BLANK_LIST_META_CONTROLS.get(item.getClass());
        return controlKey != null && controlKey.equalsIgnoreCase(key);
    }

    private static boolean isBlankListMeta(IFormView view) {
        if (view == null) {
            return false;
        }
        // Either flag is enough: "pluginCreateBlankListMeta", set outside this class, or the
        // blank-bill flag stored by setBillType.
        return TRUE.equals(view.getPageCache().get("pluginCreateBlankListMeta"))
                || TRUE.equals(view.getPageCache().get("metaIsvCheck_blankBill"));
    }

    /**
     * Default list control types paired with the key each one has when generated for a blank form;
     * keys are compared ignoring case.
     */
    private static final Map<Class<?>, String> BLANK_LIST_META_CONTROLS = new HashMap<>(16);

    static {
        BLANK_LIST_META_CONTROLS.put(FilterContainerAp.class, "_FilterContainer_");
        BLANK_LIST_META_CONTROLS.put(FastSearchGridViewAp.class, "fastsearchgridview");
        BLANK_LIST_META_CONTROLS.put(FilterGridViewAp.class, "filtergridview");
        BLANK_LIST_META_CONTROLS.put(SchemeFilterViewAp.class, "schemefilterview");
        BLANK_LIST_META_CONTROLS.put(ToolbarAp.class, "_toolbar_");
        BLANK_LIST_META_CONTROLS.put(BillListAp.class, "_BillList_");
        BLANK_LIST_META_CONTROLS.put(ListGridViewAp.class, "gridview");
        BLANK_LIST_META_CONTROLS.put(ListCardViewAp.class, "cardview");
        BLANK_LIST_META_CONTROLS.put(QingViewAp.class, "qingview");
        BLANK_LIST_META_CONTROLS.put(CardRowPanelAp.class, "cardviewrow");
    }

    /**
     * One row of the result form, merged per item id; it is Serializable because the collected
     * values are handed to MetaIsvCheckResultPlugIn.show.
     */
    public static class IsvCheckResult implements Serializable {

        private static final long serialVersionUID = 6067859875462605127L;

        private String id = "";

        private String name = "";

        private String control = "";

        private String table = "";

        private String field = "";

        /**
         * Recomputed from descriptionsList on every addDescription, joined with CRLF; a value set
         * through setDescriptions is overwritten by the next add.
         */
        private String descriptions = "";

        /**
         * Defaults to Form; the checkers overwrite it with the metaType of the latest finding for
         * that id.
         */
        private MetaType metaType = MetaType.Form;

        private List<String> descriptionsList = new ArrayList<>();

        public IsvCheckResult() {

        }

        /**
         * Every other string stays empty until a checker fills the control, table or field it
         * found at fault.
         */
        public IsvCheckResult(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getControl() {
            return control;
        }

        public void setControl(String control) {
            this.control = control;
        }

        public String getTable() {
            return table;
        }

        public void setTable(String table) {
            this.table = table;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public void addDescription(String msg) {
            descriptionsList.add(msg);
            // Joins all collected messages so each finding shows on its own line, e.g. "m1\r\nm2"
            // after two adds.
            descriptions = StringUtils.join(descriptionsList.toArray(), "\r\n");
        }

        public String getDescriptions() {
            return descriptions;
        }

        public void setDescriptions(String descriptions) {
            this.descriptions = descriptions;
        }

        public MetaType getMetaType() {
            return metaType;
        }

        public void setMetaType(MetaType metaType) {
            this.metaType = metaType;
        }

    }

}
