/*
 * Drives the extensibility sub-page of the entity designer. It lists an entity's fields, layout
 * controls, business rules, operations, page rules, plugins, generic extension cases and other
 * settings, and lets the user pick an extension lock type for each property. Each category's
 * overrides live in the page cache as JSON lists of Item, an id plus Props that carry lock types.
 * afterCreateNewData seeds these lists from metadata ExtElements, the propertyChanged handlers and
 * the custom-control dialog edit them, and save writes them back into the entity and form metadata
 * maps. Tree builders must fill treeNode_cache and rootID_cache before clicks, searches or the
 * show-sub toggles read them.
 */
package kd.bos.newdevportal.extensible;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.devportal.common.util.DesignerUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.OperationType;
import kd.bos.entity.operate.OperationTypes;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.extensible.ExtElement;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;
import kd.bos.metadata.extensible.Item;
import kd.bos.metadata.extensible.Prop;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.newdevportal.entity.AbstractEntityDesignerSubPagePlugin;
import kd.bos.newdevportal.page.BizObjectLayoutPageUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.design.DesignMetadataServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.DMElementTypeServiceHelper;

/**
 * Handles five listener roles at once: node clicks on both trees, tab switches, row clicks that
 * record the current row, search-box enter, and grid rebinds that forget that row.
 */
public class BusinessObjExtensiblePlugin extends AbstractEntityDesignerSubPagePlugin implements TreeNodeClickListener,
		TabSelectListener, RowClickEventListener, SearchEnterListener, EntryGridBindDataListener {
	private static final String KEY_NUMBER = "number";
	private static final String KEY_NAME = "name";
	private static final String KEY_MODEL_TYPE = "modeltype";
	/**
	 * Holds the modifier field key; initBasicInformation writes the modifier's display name, not
	 * the raw id, into this field.
	 */
	private static final String KEY_MODIFIER = "modifierid";
	private static final String KEY_ISV = "isv";
	private static final String KEY_BUSINESS_TYPE = "businesstype";
	/**
	 * Show-sub checkboxes: when ticked, the matching grid lists the selected node together with
	 * all its descendants; the suffix-1 variant always belongs to the layout tree and grid.
	 */
	private static final String KEY_SHOW_SUB = "showsub";
	private static final String KEY_SHOW_SUB_1 = "showsub1";

	private static final String COMBO_LAYOUT = "layout";

	/**
	 * Two trees: treeviewap is built from entity items by getTreeNode, treeviewap1 from layout
	 * controls by getOutlineTreeNode; the data of every node holds nodeEntity and nodeAp class
	 * names.
	 */
	private static final String TREE_VIEW = "treeviewap";
	private static final String TREE_VIEW_1 = "treeviewap1";

	/**
	 * Column keys of the entity field grid; each has a suffix-1 twin in the layout field grid, and
	 * setFieldExtControl picks the pair by the changed column's name.
	 */
	private static final String ENTRY_GROUP = "group";
	private static final String ENTRY_PROPERTY_NUMBER = "propertynumber";
	private static final String ENTRY_PROPERTY_NAME = "propertyname";
	private static final String ENTRY_ELEMENT_NAME = "elementname";
	private static final String ENTRY_EXT_CONTROL_FIELD = "extcontrolfield";
	private static final String ENTRY_EXT_EXPLAIN = "extexplain";
	private static final String ENTRY_EXT_EXPLAIN_1 = "extexplain1";
	private static final String ENTRY_EXT_CONTROL_RULE = "extcontrolrule";
	private static final String ENTRY_EXT_CONTROL_OTHER = "extcontrolother";
	private static final String ENTRY_ID = "id";
	private static final String ENTRY_ID_1 = "id1";
	private static final String ENTRY_GROUP_1 = "group1";
	private static final String ENTRY_PROPERTY_NUMBER_1 = "propertynumber1";
	private static final String ENTRY_PROPERTY_NAME_1 = "propertyname1";
	private static final String ENTRY_ELEMENT_NAME_1 = "elementname1";
	private static final String ENTRY_EXT_CONTROL_FIELD_1 = "extcontrolfield1";

	/**
	 * Custom show parameter carrying the entity's form id; most metadata reads, cache Item ids and
	 * the default layout value are derived from it.
	 */
	private static final String ENTITY_ID = "entityId";

	private static final String ENTRY_ENTITY_FIELD = "entryfield";
	private static final String ENTRY_ENTITY_FIELD_1 = "entryfield1";
	private static final String ENTRY_ENTITY_BUSINESS_RULES = "entrybusinessrules";
	private static final String ENTRY_ENTITY_BUSINESS_OPERATION = "entrybusinessoper";
	private static final String ENTRY_ENTITY_OPERATION_PLUGINS = "entryoperplugins";
	private static final String ENTRY_ENTITY_PAGE_RULES = "entrypagerules";
	private static final String ENTRY_ENTITY_PLUGINS = "entryplugins";
	private static final String ENTRY_OTHER_CONFIG = "otherconfigentry";

	/**
	 * Holds the id of the most recently selected tree node; tree builders seed it with the root id
	 * and treeNodeClick overwrites it.
	 */
	private static final String CURRENT_NODE_ID_CACHE = "rootID_cache";
	/**
	 * Cache keys for the override lists of each category; each value is a JSON list of Item, and a
	 * key stays absent until a non-empty list is seeded or the first edit is stored.
	 */
	private static final String FIELD_EXTENSIBLE_LIST_CACHE = "fieldExtensibleList_cache";
	private static final String LIST_FIELD_EXTENSIBLE_LIST_CACHE = "listFieldExtensibleList_cache";
	private static final String LOCK_OPERATION_RELATED_CACHE = "lockOpRelated_cache";
	private static final String LOCK_BUSINESS_RULES_CACHE = "lockBusRules_cache";
	private static final String LOCK_PAGE_RULES_CACHE = "lockPageRules_cache";
	/**
	 * Page rules for list metadata are kept apart from form page rules; getLockPageRulesCache
	 * picks one of the two keys according to isListConfig.
	 */
	protected static final String LIST_LOCK_PAGE_RULES_CACHE = "list_lockPageRules_cache";
	private static final String LOCK_OTHER_CONFIG_CACHE = "lockOtherConfig_cache";
	private static final String GENERIC_EXTENSION_LIST_CACHE = "genericExtensionList_cache";
	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
	/**
	 * searchap filters the entity tree, searchap1 the layout tree.
	 */
	private static final String SEARCH_AP = "searchap";

	private static final String SEARCH_AP_1 = "searchap1";

	/**
	 * Lock-type name meaning no override; handlers remove a property from its cached Item when a
	 * row is set back to this value.
	 */
	private static final String EXT_LOCK_TYPE_DEFAULTS = "defaults";

	/**
	 * Turning this switch on asks for confirmation first; see setEnableGlobalExtLimits and
	 * confirmCallBack.
	 */
	private static final String ENABLE_GLOBAL_EXT_LIMITS = "enableglobalextlimits";

	/**
	 * Switches for registering the default form and operation plugins; save writes false for them
	 * only when they are unticked.
	 */
	private static final String REGISTER_FORM_PLUGIN = "registformplugin";

	private static final String REGISTER_OP_PLUGIN = "registopplugin";

	/**
	 * Custom parameter naming the entry path; any non-null value skips parent initialization, and
	 * the value oldDesigner switches metadata reads to the maps passed in.
	 */
	private static final String ENTRANCE = "entrance";

	private static final String TAB_GENERIC_EXTENSION = "genericextension";
	/**
	 * Used both as the ExtElement type for generic extensions and, compared without regard to
	 * case, as the batch-set operation key that targets the generic extension grid.
	 */
	private static final String GENERIC_EXT = "GenericExt";
	private static final String ENTRY_ENTITY_GENERIC_EXT = "entrygenextcase";
	/**
	 * Generic extension grid columns; the META names below are fields of the bos_genextcase
	 * records loaded by loadGenericExtData.
	 */
	private static final String OP_KEY = "opkey";
	private static final String OP_NAME = "opname";
	private static final String GENERIC_EXT_NAME = "genextname";
	private static final String GENERIC_EXT_INTERFACE = "genextinterface";
	private static final String GENERIC_EXT_NUMBER = "genextnumber";
	private static final String GENERIC_EXT_LIFE_EVENT = "genextlifeevent";
	private static final String GENERIC_EXT_CONTROL = "genext_control";
	private static final String FIELD_GENERIC_EXT_META_NAME = "name";
	private static final String FIELD_GENERIC_EXT_META_NUMBER = "number";
	private static final String FIELD_GENERIC_EXT_META_INTERFACE = "interface";
	private static final String FIELD_GENERIC_EXT_META_LIFE_EVENT = "lifeevent";

	/**
	 * Operation column of the business operation grid whose customcontrol item opens the
	 * validation and service dialog for one operation.
	 */
	private static final String OPERATION_COLUMN_AP = "operationcolumnap";

	private static final String CUSTOM_CONTROL_OP = "customcontrol";

	private static final String CUSTOM_CONTROL_OP_CLOSECALLBACK = "customcontrolCloseCallBack";

	/**
	 * JSON map of layout id to model type, filled by cacheLayoutModelTypes and read by
	 * getLayoutModelType to spot mobile layouts.
	 */
	private static final String LAYOUT_MODEL_TYPE_CACHE = "layoutModelType_cache";

	/**
	 * Operations that carry a non-empty ISV outside this set are left out of the generic extension
	 * grid by getAllOperation.
	 */
	private static final Set<String> ALLOW_EXTENSION_ISV = new HashSet<>(DesignerUtils.ISV_LIST);

	private static final List<String> SPECIAL_PROPERTY = Arrays.asList("Plugins", "Operations");

	private static final String TYPE = "type";

	private static final String FORM = "form";

	private static final Log LOG = LogFactory.getLog(BusinessObjExtensiblePlugin.class);

	/**
	 * Value of the type combo that switches page rules and layout fields to list metadata; see
	 * isListConfig.
	 */
	private static final String LIST = "list";

	/**
	 * Registers listeners whatever the entrance: a non-null entrance parameter skips only the
	 * parent initialization, while the grids, trees and the ok and close buttons are still wired.
	 * The bind listener on the field grid clears the remembered row whenever that grid rebinds.
	 */
	@Override
	public void initialize() {
		Object param = getView().getFormShowParameter().getCustomParam(ENTRANCE);

		// 旧设计器入口不执行父类初始化
		if (param == null) {
			super.initialize();
		}

		EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
		entryGrid.addDataBindListener(this);
		EntryGrid businessOperationEntry = this.getControl(ENTRY_ENTITY_BUSINESS_OPERATION);
		if (businessOperationEntry != null) {
			// Sets, row by row, whether the custom control column is visible while the grid is
			// packaged, so rows loaded from the cache show the item correctly without any property
			// change.
			businessOperationEntry.addPackageDataListener(this::businessOperationEntryPackageData);
		}

		TreeView treeView = this.getControl(TREE_VIEW);
		treeView.addTreeNodeClickListener(this);
		TreeView treeView1 = this.getControl(TREE_VIEW_1);
		treeView1.addTreeNodeClickListener(this);
		// The ok button is handled in click, where the edited metadata maps are returned to the
		// caller and the page closes.
		this.addClickListeners("ok", "close");

	}

	/**
	 * Both tab strips feed tabSelected, both search boxes feed search, and row clicks on the two
	 * field grids and the generic extension grid all write the same currentRow cache entry.
	 */
	@Override
	public void registerListener(EventObject e) {
		Tab entityTab = this.getControl("entitytabap");
		entityTab.addTabSelectListener(this);
		Tab layoutTab = this.getControl("layouttabap");
		layoutTab.addTabSelectListener(this);
		Search searchEdit = this.getControl(SEARCH_AP);
		searchEdit.addEnterListener(this);
		Search searchEdit1 = this.getControl(SEARCH_AP_1);
		searchEdit1.addEnterListener(this);
		EntryGrid grid = this.getControl(ENTRY_ENTITY_FIELD);
		grid.addRowClickListener(this);
		EntryGrid grid1 = this.getControl(ENTRY_ENTITY_FIELD_1);
		grid1.addRowClickListener(this);

		EntryGrid genericExtEntryGrid = this.getControl(ENTRY_ENTITY_GENERIC_EXT);
		// Only this grid is null-checked; when getControl yields null here, generic extension rows
		// cannot be clicked for batch setting.
		if (genericExtEntryGrid != null) {
			genericExtEntryGrid.addRowClickListener(this);
		}
	}

	/**
	 * Order matters: initBusObjExtensible must seed the caches before any tab loader reads them,
	 * and the header fields come from the stored form record.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		Object param = getView().getFormShowParameter().getCustomParam(ENTRANCE);
		// Only the exact value oldDesigner reveals flexpanelap5; other non-null entrance values
		// still skip the parent initialization.
		if (param != null && "oldDesigner".equals(param.toString())) {
			this.getView().setVisible(Boolean.TRUE, "flexpanelap5");
		}
		// 分录使用服务端过滤排序
		getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", true);
		// 初始化业务对象扩展
		this.initBusObjExtensible();
		// 初始化基本信息
		this.initBasicInformation();
		// The layout combo and the form/list switch start hidden; initTreeAndLayoutCombo reveals
		// them once the business type moves away from entity.
		this.getView().setVisible(Boolean.FALSE, COMBO_LAYOUT, TYPE);
	}

	/**
	 * 初始化业务对象扩展的信息
	 */
	private void initBusObjExtensible() {
		// Seeds the page caches from metadata ExtElements. Entity elements are split by type into
		// field, business rule, operation, generic extension and other config lists, form elements
		// supply page rules, and each non-empty list is stored as JSON. If two elements share a
		// type, the later one wins. Empty lists store nothing, so the loaders fall back to
		// defaults.
		EntityMetadata entityMetadata = getEntityMetadata();
		String devType = entityMetadata.getDevType();
		// For devType "2" the three switches are hidden but still filled below, so save writes
		// their stored values back as they were.
		if ("2".equals(devType)) {
			this.getView().setVisible(false, ENABLE_GLOBAL_EXT_LIMITS, REGISTER_FORM_PLUGIN, REGISTER_OP_PLUGIN);
		}
		// 启用业务扩展：是否启用全局扩展限制控制
		this.getModel().setValue(ENABLE_GLOBAL_EXT_LIMITS, entityMetadata.isEnableGlobalExtLimits());
		this.getModel().setValue(REGISTER_FORM_PLUGIN, entityMetadata.isRegisterFormPlugin());
		this.getModel().setValue(REGISTER_OP_PLUGIN, entityMetadata.isRegisterOpPlugin());
		List<ExtElement> bizExtElements = entityMetadata.getExtElements();
		List<Item> bizFieldExt = new ArrayList<>(10);
		List<Item> bizRuleExt = new ArrayList<>(10);
		List<Item> bizOpnExt = new ArrayList<>(10);
		List<Item> otherConfigExt = new ArrayList<>(10);
		List<Item> genericExt = new ArrayList<>(10);
		if (bizExtElements != null && !bizExtElements.isEmpty()) {
			for (ExtElement extElement : bizExtElements) {
				String type = extElement.getType();
				List<Item> items = extElement.getItems();
				if ("Field".equals(type)) {
					bizFieldExt = items;
				} else if ("BizRule".equals(type)) {
					bizRuleExt = items;
				} else if ("Operation".equals(type)) {
					bizOpnExt = items;
				} else if ("GenericExt".equals(type)) {
					genericExt = items;
				} else if ("OtherConfig".equals(type)) {
					otherConfigExt = items;
				}
			}
		}

		// Page rule overrides are stored on the form metadata rather than the entity, and only its
		// FormRule element is read.
		FormMetadata formMetadata = getFormMetadata();
		List<ExtElement> formExtElements = formMetadata.getExtElements();
		List<Item> formRuleExt = new ArrayList<>(10);
		if (formExtElements != null && !formExtElements.isEmpty()) {
			for (ExtElement extElement : formExtElements) {
				if ("FormRule".equals(extElement.getType())) {
					formRuleExt = extElement.getItems();
				}
			}
		}

		// List-level overrides go to their own cache keys before the form-level caches are
		// written; the two sets never share a key.
		this.initBusObjListExtensible(formMetadata);

		if (bizFieldExt != null && !bizFieldExt.isEmpty()) {
			getPageCache().put(FIELD_EXTENSIBLE_LIST_CACHE, SerializationUtils.toJsonString(bizFieldExt));
		}
		if (bizRuleExt != null && !bizRuleExt.isEmpty()) {
			getPageCache().put(LOCK_BUSINESS_RULES_CACHE, SerializationUtils.toJsonString(bizRuleExt));
		}
		if (bizOpnExt != null && !bizOpnExt.isEmpty()) {
			getPageCache().put(LOCK_OPERATION_RELATED_CACHE, SerializationUtils.toJsonString(bizOpnExt));
		}
		if (formRuleExt != null && !formRuleExt.isEmpty()) {
			getPageCache().put(LOCK_PAGE_RULES_CACHE, SerializationUtils.toJsonString(formRuleExt));
		}
		if (otherConfigExt != null && !otherConfigExt.isEmpty()) {
			getPageCache().put(LOCK_OTHER_CONFIG_CACHE, SerializationUtils.toJsonString(otherConfigExt));
		}
		if (genericExt != null && !genericExt.isEmpty()) {
			getPageCache().put(GENERIC_EXTENSION_LIST_CACHE, SerializationUtils.toJsonString(genericExt));
		}
	}

	/**
	 * Reads overrides from the list metadata embedded in a bill: FormRule items go to the list
	 * page rule cache and Field items to the list field cache. Forms whose root is not a
	 * BillFormAp, or that have no list metadata, cache nothing, and saveListExtensible skips them
	 * in the same way.
	 */
	private void initBusObjListExtensible(FormMetadata metadata) {
		FormAp rootAp = metadata.getRootAp();
		if (rootAp instanceof BillFormAp) {
			FormMetadata listMeta = ((BillFormAp) rootAp).getListMeta();
			if (listMeta == null) {
				return;
			}
			List<ExtElement> formExtElements = listMeta.getExtElements();
			List<Item> formRuleExt = new ArrayList<>(10);
			List<Item> listFieldExt = new ArrayList<>(10);
			if (formExtElements != null && !formExtElements.isEmpty()) {
				for (ExtElement extElement : formExtElements) {
					if ("FormRule".equals(extElement.getType())) {
						formRuleExt = extElement.getItems();
					} else if ("Field".equals(extElement.getType())) {
						listFieldExt = extElement.getItems();
					}
				}
			}
			if (formRuleExt != null && !formRuleExt.isEmpty()) {
				getPageCache().put(LIST_LOCK_PAGE_RULES_CACHE, SerializationUtils.toJsonString(formRuleExt));
			}
			if (listFieldExt != null && !listFieldExt.isEmpty()) {
				getPageCache().put(LIST_FIELD_EXTENSIBLE_LIST_CACHE, SerializationUtils.toJsonString(listFieldExt));
			}
		}
	}

	/**
	 * Builds the entity tree after binding and keeps the element-name column hidden, since a
	 * single-node view shows only one element; showSubElement turns the column back on.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 加载字段页签
		this.initFieldTab();
		EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
		entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME, "vi", Boolean.FALSE);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change-set entry is used, so every handler below works on one edited row.
		DynamicObject dataEntity = e.getChangeSet()[0].getDataEntity();
		String changedPropertyName = e.getProperty().getName();
		// The ten operation columns all go to isExtendOperationServerChanged, which stores the
		// column name itself as the property id.
		switch (changedPropertyName) {
		case "parameter":
		case "validation":
		case "permission":
		case "serverservice":
		case "operationprompt":
		case "writeoperationlog":
		case "recordoperationreason":
		case "refreshfieldsafterop":
		case "network":
		case "repetition":
			this.isExtendOperationServerChanged(dataEntity, changedPropertyName);
			break;
		case "extcontrolrule3":
			this.isExtendPageRuleChanged(dataEntity);
			break;
		// Switching between entity and layout rebuilds the trees and the layout combo from the new
		// value.
		case "businesstype":
			this.initTreeAndLayoutCombo((String) e.getChangeSet()[0].getNewValue());
			break;
		// Choosing another layout reloads its page rules, plugins and layout fields through
		// switchLayout.
		case "layout":
			this.switchLayout();
			break;
		case KEY_SHOW_SUB:
		case KEY_SHOW_SUB_1:
			boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
			this.showSubElement(newValue, changedPropertyName);
			break;
		case ENTRY_EXT_CONTROL_FIELD:
		case ENTRY_EXT_CONTROL_FIELD_1:
			this.setFieldExtControl(dataEntity, changedPropertyName);
			break;
		case ENTRY_EXT_CONTROL_RULE:
			this.setBizRuleExtControl(dataEntity);
			break;
		case ENABLE_GLOBAL_EXT_LIMITS:
			this.setEnableGlobalExtLimits((Boolean) e.getChangeSet()[0].getNewValue());
			break;
		case ENTRY_EXT_CONTROL_OTHER:
			this.isExtendOtherConfigChanged(dataEntity);
			break;
		case GENERIC_EXT_CONTROL:
			this.setGenericExt(dataEntity);
			break;
		case TYPE:
			this.loadPageConfig((String) e.getChangeSet()[0].getNewValue());
			break;
		default:
			break;
		}

		// Runs after every change, but acts only on the validation and serverservice columns of
		// the operation grid.
		this.displayCustomControl(changedPropertyName, dataEntity);

	}

	/**
	 * Keeps the customcontrol item of the focused operation row in step with its two lock columns:
	 * it is shown when either validation or serverservice is defaults, and hidden otherwise. For
	 * example, validation unlock with serverservice defaults still shows it, while both set to
	 * lock hides it. businessOperationEntryPackageData applies the same rule when rows are
	 * packaged.
	 */
	private void displayCustomControl(String changedPropertyName, DynamicObject dataEntity) {
		if ("validation".equals(changedPropertyName) || "serverservice".equals(changedPropertyName)) {
			String validationLockType = dataEntity.getString("validation");
			String serverLockType = dataEntity.getString("serverservice");
			EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_BUSINESS_OPERATION);
			int focusRow = entryGrid.getEntryState().getFocusRow();
			// 操作控制
			List<String> opKey = new ArrayList<>(1);
			opKey.add(CUSTOM_CONTROL_OP);
			if (ExtLockTypeEnum.defaults.name().equals(validationLockType)
					|| ExtLockTypeEnum.defaults.name().equals(serverLockType)) {
				entryGrid.showOperateItems(OPERATION_COLUMN_AP, focusRow, opKey);
			} else {
				entryGrid.hideOperateItems(OPERATION_COLUMN_AP, focusRow, opKey);
			}
		}
	}

	/**
	 * Reacts to the form/list switch. The plugin tab is shown only for form configuration. Form
	 * reuses switchLayout, while list reads the list metadata of the chosen layout, rebuilds the
	 * layout tree from it and loads list page rules.
	 */
	private void loadPageConfig(String type) {
		hideListPluginTabPage();
		if (FORM.equals(type)) {
			// 加载单据配置信息
			this.switchLayout();
		} else {
			String layoutId = (String) this.getModel().getValue(COMBO_LAYOUT);
			FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
			FormMetadata listMeta = this.getListMeta(formMetadata);
			// A layout without list metadata refuses list mode: the switch goes back to form and a
			// tip is shown.
			if (listMeta == null) {
				this.getModel().setValue(TYPE, FORM);
				this.getView().showTipNotification(ResManager.loadKDString("列表元数据为空",
						"BusinessObjExtensiblePlugin_6", BOS_DEVPORTAL_NEW_PLUGIN));
				return;
			}
			// Builds the outline tree before the page rules, because that call stores
			// mainEntity_pkId, which loadPageRule uses to map the layout to its cache Item.
			this.getOutlineTreeNode(formMetadata, listMeta, layoutId);
			// 加载页面规则
			this.loadPageRule(formMetadata, listMeta, layoutId, true);
		}
	}

	/**
	 * 切换布局配置，加载对应的页面规则和插件管理信息
	 */
	private void switchLayout() {
		// Re-reads everything tied to the selected layout; updateTypeVisibility runs first, so a
		// mobile layout is already forced to form before page rules and fields consult
		// isListConfig. The field tab comes before the page rules, because it rebuilds the
		// outline tree and so stores mainEntity_pkId, which loadPageRule uses to map the layout
		// to its cache Item.
		String layoutId = (String) this.getModel().getValue(COMBO_LAYOUT);
		this.updateTypeVisibility(layoutId);
		// 加载字段扩展
		initFieldApTab(layoutId);
		// 加载页面规则
		this.loadPageRule(layoutId);
		// 加载插件管理
		this.loadPluginManage(layoutId);
	}

	/**
	 * Mobile layouts are configured as form only, so the switch is forced to form and hidden.
	 * Other layouts show the switch only while the business type is layout; this branch never
	 * hides it.
	 */
	private void updateTypeVisibility(String layoutId) {
		String modelType = this.getLayoutModelType(layoutId);
		if (this.isMobileModelType(modelType)) {
			// 移动端先按照单据进行配置
			this.getModel().beginInit();
			this.getModel().setValue(TYPE, FORM);
			this.getModel().endInit();
			// updateView pushes the value set during init to the client.
			this.getView().updateView(TYPE);
			this.getView().setVisible(Boolean.FALSE, TYPE);
		} else {
			String businessType = (String) this.getModel().getValue(KEY_BUSINESS_TYPE);
			if ("layout".equals(businessType)) {
				this.getView().setVisible(Boolean.TRUE, TYPE);
			}
		}
	}

	/**
	 * Returns null when the cache is blank or lacks the id, which isMobileModelType treats as not
	 * mobile. The cache exists only after initTreeAndLayoutCombo has run for an entity whose
	 * devType is not "2".
	 */
	private String getLayoutModelType(String layoutId) {
		String cache = this.getPageCache().get(LAYOUT_MODEL_TYPE_CACHE);
		if (StringUtils.isNotBlank(cache)) {
			Map<String, String> modelTypeMap = (Map<String, String>) SerializationUtils.fromJsonString(cache,
					Map.class);
			if (modelTypeMap != null && modelTypeMap.containsKey(layoutId)) {
				return modelTypeMap.get(layoutId);
			}
		}
		return null;
	}

	/**
	 * Only the exact value MobileBillFormModel counts as mobile; a blank or null model type is
	 * never mobile.
	 */
	private boolean isMobileModelType(String modelType) {
		if (StringUtils.isBlank(modelType)) {
			return false;
		}
		// 此处只判断了移动端
		return "MobileBillFormModel".equals(modelType);
	}

	// 获取单据布局的列表元数据
	private FormMetadata getListMeta(String formId) {
		// Reads the form by id and returns its list metadata, or null when the root is not a
		// BillFormAp or holds none; loadPageRule uses this overload to find the parent list of a
		// devType "2" form.
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(formId, MetaCategory.Form);
		FormAp rootAp = formMetadata.getRootAp();
		if (rootAp instanceof BillFormAp && ((BillFormAp) rootAp).getListMeta() != null) {
			return ((BillFormAp) rootAp).getListMeta();
		}
		return null;
	}

	/**
	 * Same as the id overload, but works on metadata already in hand; a BillFormAp without list
	 * metadata also yields null here.
	 */
	private FormMetadata getListMeta(FormMetadata metadata) {
		FormAp rootAp = metadata.getRootAp();
		if (rootAp instanceof BillFormAp) {
			return ((BillFormAp) rootAp).getListMeta();
		}
		return null;
	}

	/**
	 * Records a generic extension lock for one grid row. The cache holds one Item per operation
	 * key, and its Props are matched by extension number. An unknown operation gets a new Item
	 * with one Prop, and a known one is updated by updateItem. If that leaves the Item without
	 * props, it is dropped: an Item for submit holding only N1 as unlock, reset to defaults, loses
	 * N1 and then the whole Item.
	 */
	private void setGenericExt(DynamicObject dataEntity) {
		List<Item> items = new ArrayList<>(10);
		String cache = this.getPageCache().get(GENERIC_EXTENSION_LIST_CACHE);
		if (StringUtils.isNotBlank(cache)) {
			items = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		String currOpKey = dataEntity.getString(OP_KEY);
		String currExtNumber = dataEntity.getString(GENERIC_EXT_NUMBER);
		String currLockType = dataEntity.getString(GENERIC_EXT_CONTROL);

		// Items are matched on their id, which holds the operation key; null entries are skipped.
		Item targetItem = items.stream().filter(item -> item != null && currOpKey.equals(item.getId())).findFirst()
				.orElse(null);
		if (targetItem == null) {
			targetItem = this.buildItem(currOpKey, currExtNumber, currLockType);
			items.add(targetItem);
		} else {
			this.updateItem(targetItem, currExtNumber, currLockType);
		}

		if (CollectionUtils.isEmpty(targetItem.getProps())) {
			String targetItemId = targetItem.getId();
			items.removeIf(item -> StringUtils.equals(item.getId(), targetItemId));
		}

		// Written through the page cache of the view, which loadGenericExtItemInfo and save read
		// back.
		getView().getPageCache().put(GENERIC_EXTENSION_LIST_CACHE, SerializationUtils.toJsonString(items));
	}

	/**
	 * Builds a fresh Item for an operation key with a single Prop. The Prop id is newly generated
	 * because lookups match on number, not id. A defaults lock type is stored as given here.
	 */
	private Item buildItem(String opKey, String extNumber, String lockType) {
		Item targetItem = new Item();
		targetItem.setId(opKey);
		List<Prop> props = new ArrayList<>(10);
		Prop prop = new Prop();
		prop.setId(DB.genStringId(""));
		prop.setNumber(extNumber);
		prop.setLockType(ExtLockTypeEnum.valueOf(lockType));
		props.add(prop);
		targetItem.setProps(props);
		return targetItem;
	}

	/**
	 * Finds the Prop by extension number. A missing one is added, a match set to defaults
	 * (case-insensitive) is removed, and any other match takes the new lock type. Items whose prop
	 * list is null or empty are returned unchanged, so nothing is added to them.
	 */
	private void updateItem(Item currItem, String currExtNumber, String currLockType) {
		if (CollectionUtils.isEmpty(currItem.getProps())) {
			return;
		}
		Prop targetProp = null;
		for (Prop prop : currItem.getProps()) {
			if (StringUtils.equals(currExtNumber, prop.getNumber())) {
				targetProp = prop;
				break;
			}
		}
		if (targetProp == null) {
			Prop prop = new Prop();
			prop.setId(DB.genStringId(""));
			prop.setNumber(currExtNumber);
			prop.setLockType(ExtLockTypeEnum.valueOf(currLockType));
			currItem.getProps().add(prop);
		} else {
			if (ExtLockTypeEnum.defaults.name().equalsIgnoreCase(currLockType)) {
				currItem.getProps().remove(targetProp);
			} else {
				targetProp.setLockType(ExtLockTypeEnum.valueOf(currLockType));
			}
		}
	}

	/**
	 * Only enabling asks for confirmation; clearing the switch asks nothing, so the reset in
	 * confirmCallBack does not open another dialog.
	 */
	private void setEnableGlobalExtLimits(boolean globalExtLimits) {
		if (globalExtLimits) {
			this.getView().showConfirm(
					ResManager.loadKDString("启用后，将会对当前对象的扩展属性进行限制，确认开启吗？",
							"BusinessObjExtensiblePlugin_3", BOS_DEVPORTAL_NEW_PLUGIN),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener(ENABLE_GLOBAL_EXT_LIMITS));
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageboxclosedevent) {
		super.confirmCallBack(messageboxclosedevent);
		// Any answer other than Yes on this callback id turns the switch back off, so it stays on
		// only after explicit consent.
		if (ENABLE_GLOBAL_EXT_LIMITS.equals(messageboxclosedevent.getCallBackId())
				&& MessageBoxResult.Yes != messageboxclosedevent.getResult()) {
			this.getModel().setValue(ENABLE_GLOBAL_EXT_LIMITS, Boolean.FALSE);
		}
	}

	/**
	 * Toggles between the properties of one node and those of the node plus all its descendants;
	 * showsub drives the entity grid, showsub1 the layout grid. Turning it off replays a click on
	 * the node kept in rootID_cache. That synthetic event has no TreeView source, so treeNodeClick
	 * routes it through currentTreeViewKey.
	 */
	private void showSubElement(boolean isShow, String changedPropertyName) {
		String entryKey = ENTRY_ENTITY_FIELD;
		String entryFieldKey = ENTRY_ELEMENT_NAME;
		if ("showsub1".equals(changedPropertyName)) {
			entryKey = ENTRY_ENTITY_FIELD_1;
			entryFieldKey = "elementname1";
		}
		EntryGrid entryGrid = this.getControl(entryKey);
		if (isShow) {
			this.loadSubNodeProperties(changedPropertyName);
			entryGrid.setColumnProperty(entryFieldKey, "vi", Boolean.TRUE);
		} else {
			// 恢复成默认显示
			String treeNode_cache = getPageCache().get("treeNode_cache");
			TreeNode node = SerializationUtils.fromJsonString(treeNode_cache, TreeNode.class);
			String currentNodeId = getPageCache().get(CURRENT_NODE_ID_CACHE);
			TreeNode curTreeNode = node.getTreeNode(currentNodeId, 16);
			// treeNodeClick also sets the checkbox back to false before it reloads the grid for
			// the single node.
			this.treeNodeClick(new TreeNodeEvent(curTreeNode, curTreeNode.getParentid(), curTreeNode.getId()));
			entryGrid.setColumnProperty(entryFieldKey, "vi", Boolean.FALSE);
		}
	}

	/**
	 * Gathers properties for the selected node and every descendant into one list. Each node is
	 * typed by nodeEntity or nodeAp, depending on the grid, and its parent's type comes from the
	 * cached tree. A parent id that is not found counts as BillFormAp, while the root, whose
	 * parent id is empty, passes an empty type. A node without children returns early and the grid
	 * keeps its rows.
	 */
	private void loadSubNodeProperties(String type) {
		String fieldType = "nodeEntity";
		if ("showsub1".equals(type)) {
			fieldType = "nodeAp";
		}
		String treeNode_cache = getPageCache().get("treeNode_cache");
		TreeNode node = SerializationUtils.fromJsonString(treeNode_cache, TreeNode.class);
		String currentNodeId = getPageCache().get(CURRENT_NODE_ID_CACHE);
		TreeNode curTreeNode = node.getTreeNode(currentNodeId, 16);
		List<TreeNode> children = curTreeNode.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}
		// 已选节点以及所有子节点
		List<TreeNode> allChildren = this.getChildrenNode(curTreeNode);
		// 将当前选中节点加入到列表里一起查询属性
		List<TreeNode> selfAndChildren = new ArrayList<>(10);
		selfAndChildren.add(curTreeNode);
		selfAndChildren.addAll(allChildren);
		List<LinkedHashMap<String, Object>> selfAndAllChildrenNodeProp = new ArrayList<>(10);
		// The domain model is fetched once and shared by every node in the loop.
		Map<String, Object> entity = getExtControlDomainModel();
		for (TreeNode childrenNode : selfAndChildren) {
			// 查询父节点类型，用于子节点的过滤
			String parentType = "";
			if (StringUtils.isNotBlank(childrenNode.getParentid())) {
				TreeNode treeNode = node.getTreeNode(childrenNode.getParentid(), 16);
				if (treeNode != null) {
					@SuppressWarnings("unchecked")
					Map<String, String> nodeData = (Map<String, String>) treeNode.getData();
					parentType = nodeData.get(fieldType);
				} else { // 查询不到父节点，说明父节点为根节点
					parentType = "BillFormAp";
				}
			}
			@SuppressWarnings("unchecked")
			List<LinkedHashMap<String, Object>> childrenNodeProp = this.getPropertyByField(
					((Map<String, String>) childrenNode.getData()).get(fieldType), parentType, childrenNode, entity);
			selfAndAllChildrenNodeProp.addAll(childrenNodeProp);
		}
		if ("showsub".equals(type)) {
			loadEntry(selfAndAllChildrenNodeProp);
		} else if ("showsub1".equals(type)) {
			this.loadFieldApEntry(selfAndAllChildrenNodeProp);
		}
	}

	/**
	 * Collects descendants depth first, each child before its own subtree: A with children B
	 * (which holds C) and D gives B, C, D. The node itself is not included.
	 */
	private List<TreeNode> getChildrenNode(TreeNode curNode) {
		List<TreeNode> childrenNodes = new ArrayList<>();
		if (curNode != null && curNode.getChildren() != null) {
			for (TreeNode childrenNode : curNode.getChildren()) {
				childrenNodes.add(childrenNode);
				List<TreeNode> subChildrenNodes = this.getChildrenNode(childrenNode);
				if (!subChildrenNodes.isEmpty()) {
					childrenNodes.addAll(subChildrenNodes);
				}
			}
		}
		return childrenNodes;
	}

	/**
	 * Entity mode rebuilds the entity tree. Layout mode shows the form/list switch and builds the
	 * layout field tab for the entity's own form. When devType is not "2", it also loads the
	 * related layouts, offers the combo only if there is more than one, and caches their model
	 * types. The combo value always starts as the entity id.
	 */
	private void initTreeAndLayoutCombo(String newValue) {
		if ("entity".equals(newValue)) {
			// 加载字段页签
			this.initFieldTab();
			// 单据配置隐藏布局选择框
			this.getView().setVisible(Boolean.FALSE, COMBO_LAYOUT, TYPE);
			return;
		}
		this.getView().setVisible(Boolean.TRUE, TYPE);
		// 获取单据对象关联的动态表单
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);

		this.initFieldApTab(entityId);
		if (!"2".equals(getEntityMetadata().getDevType())) {
			List<Map<String, Object>> layoutList = this.getLayoutByEntityId(entityId);
			// 存在多个布局时显示布局选择框
			if (layoutList.size() > 1) {
				this.getView().setVisible(Boolean.TRUE, COMBO_LAYOUT);
				this.createLayoutSelectBox(layoutList);
			}
			// 缓存布局的modelType值
			this.cacheLayoutModelTypes(layoutList);
		}
		// 初始化页面扩展为单据
		this.getModel().beginInit();
		// The entity's own form id is the starting layout, which initFieldApTab and loadPageRule
		// treat as a special case.
		this.getModel().setValue(COMBO_LAYOUT, entityId);
		this.getModel().endInit();
		this.getView().updateView(COMBO_LAYOUT);
	}

	// 缓存当前布局的modelType
	private void cacheLayoutModelTypes(List<Map<String, Object>> layoutList) {
		// Layouts with a blank id or model type are left out, and getLayoutModelType then returns
		// null for them.
		Map<String, String> modelTypeMap = new HashMap<>(layoutList.size());
		for (Map<String, Object> layout : layoutList) {
			String layoutId = (String) layout.get("id");
			String modelType = (String) layout.get(KEY_MODEL_TYPE);
			if (StringUtils.isNotBlank(layoutId) && StringUtils.isNotBlank(modelType)) {
				modelTypeMap.put(layoutId, modelType);
			}
		}
		this.getPageCache().put(LAYOUT_MODEL_TYPE_CACHE, SerializationUtils.toJsonString(modelTypeMap));
	}

	/**
	 * 根据实体ID查询相关单据
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getLayoutByEntityId(String entityId) {
		// Queries form design rows for the layouts related to the entity. Names come from the
		// localized table in the current language, model types are limited to bill, base and
		// mobile bill forms, rows with ftype "2" are excluded, and only rows of the current ISV
		// among getExtFormIds are kept. Each row becomes a map with number, name, id and
		// modeltype.
		List<String> refFormIds = BizObjectLayoutPageUtils.getExtFormIds(entityId);
		String isv = ISVService.getISVInfo().getId();
		SqlBuilder builder = new SqlBuilder();
		builder.append(
				"select t1.fnumber, t1.fid, t2.fname, t1.fmodeltype from t_meta_formdesign t1 left join t_meta_formdesign_l t2 on t1.fid=t2.fid and t2.flocaleid = ? where ",
				new SqlParameter(":flocaleid", Types.VARCHAR, Lang.get().toString()));
		// select 单据or列表表单、通用移动端单据(界面编辑)
		builder.appendIn("t1.fmodeltype", new String[] { "BillFormModel", "BaseFormModel", "MobileBillFormModel" })
				.append(" and t1.ftype != ? ", new SqlParameter(":ftype", Types.VARCHAR, "2"))
				.append("and").appendIn("t1.fid", refFormIds.toArray())
				.append(" and t1.fisv = ? ", new SqlParameter(":fisv", Types.VARCHAR, isv));

		return DB.query(DBRoute.meta, builder, rs -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(10);
			while (rs.next()) {
				Map<String, Object> map = new HashMap<>(7);
				map.put(KEY_NUMBER, rs.getString(1));
				String name = rs.getString(3);
				// A missing localized name falls back to the number, so the caption shows the
				// number twice, for example ord (ord), rather than an empty name.
				if (StringUtils.isBlank(name)) {
					name = rs.getString(1);
				}
				map.put(KEY_NAME, name);
				map.put("id", rs.getString(2));
				map.put(KEY_MODEL_TYPE, rs.getString(4));
				list.add(map);
			}
			return list;
		});
	}

	/**
	 * 创建顶部页面布局下拉选择框
	 * 
	 * @param layoutList
	 */
	private void createLayoutSelectBox(List<Map<String, Object>> layoutList) {
		// The caption is the name followed by the number in brackets, and the value is the layout
		// id; for example, name Order and number ord_bill give Order (ord_bill).
		List<ComboItem> comboItems = new ArrayList<>(layoutList.size());
		for (Map<String, Object> layout : layoutList) {
			String id = (String) layout.get("id");
			LocaleString name = new LocaleString(
					layout.get(KEY_NAME) + " (" + layout.get(KEY_NUMBER) + ")");
			comboItems.add(new ComboItem(name, id));
		}
		ComboEdit editor = this.getView().getControl(COMBO_LAYOUT);
		editor.setComboItems(comboItems);
	}

	/**
	 * 业务操作扩展控制
	 * 
	 * @param dataEntity          改变的行
	 * @param changedPropertyName 字段名称
	 */
	private void isExtendOperationServerChanged(DynamicObject dataEntity, String changedPropertyName) {
		// Stores a lock from one operation column in the operation cache: the Item id is the
		// operation id and the Prop id is the column name, such as validation. With no cache, the
		// new Item is added even for defaults. With a cache, a non-defaults value updates or adds
		// the Prop and defaults removes it, dropping the Item once empty. Afterwards
		// removeOperationSubProp prunes the entries kept for individual validations or services.
		String controlType = dataEntity.getString(changedPropertyName);
		Prop prop = new Prop();
		prop.setId(changedPropertyName);
		prop.setLockType(ExtLockTypeEnum.valueOf(controlType));
		List<Prop> props = new ArrayList<>(10);
		Item item = new Item();
		List<Item> items = new ArrayList<>(10);
		// 操作编号
		String opnId = dataEntity.getString("operationid");
		String cache = getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
		if (StringUtils.isBlank(cache)) {
			props.add(prop);
			item.setId(opnId);
			item.setProps(props);
			items.add(item);
		} else {
			items = SerializationUtils.fromJsonStringToList(cache, Item.class);
			// There is no break, so if several Items share the operation id, the props of the last
			// one are used.
			for (Item i : items) {
				if (opnId.equals(i.getId())) {
					props = i.getProps();
				}
			}
			if (props != null && !props.isEmpty()) {
				// 判断选择的属性列表中是否已经有了，如果已经有了则不添加
				if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
					// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
					boolean isUpdate = false;
					for (Prop p : props) {
						if (prop.getId().equals(p.getId())) {
							p.setLockType(prop.getLockType());
							isUpdate = true;
						}
					}
					if (!isUpdate) {
						props.add(prop);
					}
				} else {
					// Example: a cache holding op1 with validation=unlock, where op1's validation
					// is set to defaults, leaves props empty, so op1 is removed and the cache
					// becomes an empty list.
					props.removeIf(p -> p.getId().equals(changedPropertyName));
					// 移除后判断props是否为空，为空则移除操作
					if (props.isEmpty()) {
						items.removeIf(i -> i.getId().equals(opnId));
					}
				}
			} else {
				// This branch appends a new Item with the operation id whenever the props found
				// are null or empty.
				if (props == null) {
					props = new ArrayList<>(10);
				}
				props.add(prop);
				item.setId(opnId);
				item.setProps(props);
				items.add(item);
			}
		}
		// Runs on every change, but prunes only when validation or serverservice is set to
		// something other than defaults.
		this.removeOperationSubProp(items, changedPropertyName, prop.getLockType(), opnId);
		getPageCache().put(LOCK_OPERATION_RELATED_CACHE, SerializationUtils.toJsonString(items));
	}

	/**
	 * 校验或服务设置为非默认时，移除该操作下对应的子属性，子属性为空时移除该操作
	 * 
	 * @param items               主属性
	 * @param changedPropertyName 改变的子属性名称
	 * @param lockType            改变后子属性的lockType
	 * @param operationId         操作id
	 */
	private void removeOperationSubProp(List<Item> items, String changedPropertyName, ExtLockTypeEnum lockType,
			String operationId) {
		// Once a whole validation or serverservice column is locked, the Props stored for the
		// operation's individual validations or operation rules, keyed by their ids, are removed,
		// and an Item left with no props is dropped. Example: op1 holding validation=lock and
		// v1=unlock, where v1 is a validation of op1, keeps only validation=lock. Entity metadata
		// is read fresh by the entity id.
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);

		Item currentOpItem = null;
		for (Item item : items) {
			if (StringUtils.equals(operationId, item.getId())) {
				currentOpItem = item;
				break;
			}
		}

		if ("validation".equals(changedPropertyName) && ExtLockTypeEnum.defaults != lockType) {
			List<Operation> operations = this.getOperationList(entityMetadata);
			List<String> validationIds = new ArrayList<>(10);
			for (Operation operation : operations) {
				if (StringUtils.equals(operationId, operation.getId())) {
					operation.getValidations().forEach(v -> validationIds.add(v.getId()));
					break;
				}
			}
			// Returns without changes when the operation has no such children, is not cached, or
			// has no props.
			if (validationIds.isEmpty() || currentOpItem == null || currentOpItem.getProps() == null) {
				return;
			}
			currentOpItem.getProps().removeIf(p -> validationIds.contains(p.getId()));
			if (currentOpItem.getProps().isEmpty()) {
				items.removeIf(i -> i.getId().equals(operationId));
			}
		} else if ("serverservice".equals(changedPropertyName) && ExtLockTypeEnum.defaults != lockType) {
			List<Operation> operations = this.getOperationList(entityMetadata);
			List<String> serverIds = new ArrayList<>(10);
			for (Operation operation : operations) {
				if (StringUtils.equals(operationId, operation.getId())) {
					operation.getOpBizRules().forEach(v -> serverIds.add(v.getId()));
					break;
				}
			}
			if (serverIds.isEmpty() || currentOpItem == null || currentOpItem.getProps() == null) {
				return;
			}
			currentOpItem.getProps().removeIf(p -> serverIds.contains(p.getId()));
			if (currentOpItem.getProps().isEmpty()) {
				items.removeIf(i -> i.getId().equals(operationId));
			}
		}
	}

	/***
	 * 页面规则扩展控制
	 * 
	 * @param dataEntity 改变的行
	 */
	private void isExtendPageRuleChanged(DynamicObject dataEntity) {
		// 页面规则编号
		String ruleId = dataEntity.getString("ruleid2");
		// 控制状态
		String controlType = dataEntity.getString("extcontrolrule3");

		// Stores a page rule lock under the Item of the current layout, with the rule id as the
		// Prop id. When the combo holds the entity id, the Item id becomes mainEntity_pkId, the
		// pkId of the form's root control, which matches the id loadPageRule looks up. The cache
		// key follows form or list mode. A non-defaults value updates or adds the Prop; defaults
		// removes it and drops the layout's Item once empty.
		Prop prop = new Prop();
		prop.setId(ruleId);
		prop.setLockType(ExtLockTypeEnum.valueOf(controlType));
		List<Prop> props = new ArrayList<>(10);
		Item item = new Item();
		List<Item> items = new ArrayList<>(10);
		String layoutId = (String) this.getModel().getValue(COMBO_LAYOUT);
		String entityId = (String) getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		if (entityId.equals(layoutId)) {
			layoutId = this.getPageCache().get("mainEntity_pkId");
		}
		String cache = getPageCache().get(this.getLockPageRulesCache());
		if (StringUtils.isNotBlank(cache)) {
			items = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
			if (items != null && !items.isEmpty()) {
				List<String> itemIds = new ArrayList<>(items.size());
				for (Item i : items) {
					itemIds.add(i.getId());
					if (i.getId().equals(layoutId)) {
						props = i.getProps();
					}
				}
				// A layout not yet cached gets a new Item; its Prop is then found by the update
				// loop below, so it is not added twice.
				if (!itemIds.contains(layoutId)) {
					props.add(prop);
					item.setId(layoutId);
					item.setProps(props);
					items.add(item);
				}
				// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
				boolean isUpdate = false;
				if (!props.isEmpty()) {
					for (Prop p : props) {
						if (prop.getId().equals(p.getId())) {
							p.setLockType(prop.getLockType());
							isUpdate = true;
						}
					}
				}
				// Example: an Item L holding r1=lock, with r2 changed to unlock, gets r2 appended,
				// giving r1=lock and r2=unlock.
				if (!isUpdate) {
					props.add(prop);
					for (Item item1 : items) {
						if (item1.getId().equals(layoutId)) {
							item1.setProps(props);
							break;
						}
					}
				}
			} else {
				props.add(prop);
				if (items == null) {
					items = new ArrayList<>(10);
				}
				item.setId(layoutId);
				item.setProps(props);
				items.add(item);
			}
		} else {
			String finalLayoutId = layoutId;
			items.stream().forEach(i -> {
				if (i.getId().equals(finalLayoutId)) {
					i.getProps().removeIf(p -> ruleId.equals(p.getId()));
				}
			});
			String id = "";
			List<Prop> propList = new ArrayList<>(10);
			for (int i = 0; i < items.size(); i++) {
				id = items.get(i).getId();
				if (id.equals(layoutId)) {
					propList = items.get(i).getProps();
				}
			}
			// If no Item matched the layout, propList stays a new empty list and the removal below
			// finds nothing to drop.
			if (propList.isEmpty()) {
				items.removeIf(i -> i.getId().equals(finalLayoutId));
			}
		}
		this.getPageCache().put(this.getLockPageRulesCache(), SerializationUtils.toJsonString(items));
	}

	/****
	 * 业务规则扩展控制
	 * 
	 * @param dataEntity 改变的行
	 */
	private void setBizRuleExtControl(DynamicObject dataEntity) {
		// All business rule locks live in a single Item keyed by the entity id, and only the first
		// cached Item is read and changed, with the rule id as the Prop id. A non-defaults value
		// updates or adds the Prop, defaults removes it, and the Item is dropped when empty. The
		// cache is read whenever it is present, even if blank.
		Prop prop = new Prop();
		// 业务规则号
		String ruleId = dataEntity.getString("ruleid");
		// 控制状态
		String controlType = dataEntity.getString("extcontrolrule");
		prop.setId(ruleId);
		prop.setLockType(ExtLockTypeEnum.valueOf(controlType));
		List<Prop> props = new ArrayList<>(10);
		Item item = new Item();
		List<Item> items = new ArrayList<>(10);
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		String cache = this.getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
		if (cache != null) {
			items = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
			if (items != null && !items.isEmpty()) {
				// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
				boolean isUpdate = false;
				for (Prop p : items.get(0).getProps()) {
					if (prop.getId().equals(p.getId())) {
						p.setLockType(prop.getLockType());
						isUpdate = true;
					}
				}
				if (!isUpdate) {
					items.get(0).getProps().add(prop);
				}
			} else {
				props.add(prop);
				if (items == null) {
					items = new ArrayList<>(10);
				}
				item.setId(entityId);
				item.setProps(props);
				items.add(item);
			}
		} else {
			items.get(0).getProps().removeIf(p -> p.getId().equals(ruleId));
			props = items.get(0).getProps();
			if (props.isEmpty()) {
				items.removeIf(i -> i.getId().equals(entityId));
			}
		}
		getPageCache().put(LOCK_BUSINESS_RULES_CACHE, SerializationUtils.toJsonString(items));
	}

	/****
	 * 字段扩展控制
	 * 
	 * @param dataEntity 改变的行
	 * @param type       区分单据和子单据
	 */
	@SuppressWarnings("unchecked")
	private void setFieldExtControl(DynamicObject dataEntity, String type) {
		// Field locks are stored per element: the Item id is the node id from the row, and each
		// Prop id is a property name. Both grids write to the same key, chosen by list mode.
		// Example: element e1 with Visible set to lock adds e1: Visible=lock. Setting it back to
		// defaults removes the Prop and then drops every Item left empty anywhere in the list.
		String number = ENTRY_PROPERTY_NUMBER;
		String id = ENTRY_ID;
		if ("extcontrolfield1".equals(type)) {
			number = ENTRY_PROPERTY_NUMBER_1;
			id = ENTRY_ID_1;
		}
		List<Item> fieldExtensibleList = new ArrayList<>(10);
		String cache = getPageCache().get(this.getFieldExtensibleListCache());
		if (cache != null) {
			fieldExtensibleList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		Prop prop = new Prop();
		// 属性编号
		String propertyNumber = dataEntity.getString(number);
		// 字段id
		String fieldId = dataEntity.getString(id);
		// 控制状态
		String controlType = dataEntity.getString(type);
		if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
			boolean isSetFieldProperty = true;
			prop.setId(propertyNumber);
			prop.setLockType(ExtLockTypeEnum.valueOf(controlType));
			// Every Item with this field id is updated; the flag only records whether one was
			// found.
			for (Item i : fieldExtensibleList) {
				if (fieldId.equals(i.getId())) {
					// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
					boolean isUpdate = false;
					for (Prop p : i.getProps()) {
						if (prop.getId().equals(p.getId())) {
							p.setLockType(prop.getLockType());
							isUpdate = true;
						}
					}
					if (!isUpdate) {
						i.getProps().add(prop);
					}
					isSetFieldProperty = false;
				}
			}
			if (isSetFieldProperty) {
				Item fieldExtensible = new Item();
				List<Prop> propList = new ArrayList<>(1);
				propList.add(prop);
				fieldExtensible.setId(fieldId);
				fieldExtensible.setProps(propList);
				fieldExtensibleList.add(fieldExtensible);
			}
		} else {
			for (Item i : fieldExtensibleList) {
				if (fieldId.equals(i.getId())) {
					i.getProps().removeIf(item -> propertyNumber.equals(item.getId()));
				}
			}
			fieldExtensibleList.removeIf(item -> item.getProps().isEmpty());
		}
		getPageCache().put(this.getFieldExtensibleListCache(), SerializationUtils.toJsonString(fieldExtensibleList));
	}

	/**
	 * Follows the same single-Item pattern as business rules, keyed by the entity id, with the
	 * row's configkey as the Prop id; only the first cached Item is touched.
	 */
	private void isExtendOtherConfigChanged(DynamicObject dataEntity) {
		String cache = this.getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
		List<Item> items = new ArrayList<>(10);
		if (StringUtils.isNotBlank(cache)) {
			items = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		Prop prop = new Prop();
		prop.setId(dataEntity.getString("configkey"));
		prop.setLockType(ExtLockTypeEnum.valueOf(dataEntity.getString(ENTRY_EXT_CONTROL_OTHER)));
		List<Prop> props = new ArrayList<>(10);
		Item item = new Item();
		String entityId = (String) getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		String controlType = dataEntity.getString(ENTRY_EXT_CONTROL_OTHER);
		if (!EXT_LOCK_TYPE_DEFAULTS.equals(controlType)) {
			if (items != null && !items.isEmpty()) {
				// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
				boolean isUpdate = false;
				for (Prop p : items.get(0).getProps()) {
					if (prop.getId().equals(p.getId())) {
						p.setLockType(prop.getLockType());
						isUpdate = true;
					}
				}
				if (!isUpdate) {
					items.get(0).getProps().add(prop);
				}
			} else {
				props.add(prop);
				if (items == null) {
					items = new ArrayList<>(10);
				}
				item.setId(entityId);
				item.setProps(props);
				items.add(item);
			}
		} else {
			items.get(0).getProps().removeIf(p -> p.getId().equals(dataEntity.getString("configkey")));
			props = items.get(0).getProps();
			if (props.isEmpty()) {
				items.removeIf(i -> i.getId().equals(entityId));
			}
		}
		getPageCache().put(LOCK_OTHER_CONFIG_CACHE, SerializationUtils.toJsonString(items));
	}

	/**
	 * 基本信息初始化
	 */
	private void initBasicInformation() {
		// 从单据对象配置界面获取参数动态单据的FID
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		// Loads the stored form record by the entity id through the cache and copies its number,
		// name, model type and ISV into the header; the modifier id is first turned into the
		// user's true name.
		DynamicObject object = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta",
				"id,number,name,isv,modeltype,modifierid", new QFilter[] { new QFilter("id", "=", id) });
		// 动态单据编号
		String number = object.getString(KEY_NUMBER);
		// 动态单据名称
		String name = object.getString(KEY_NAME);
		// 动态单据类型
		String type = object.getString(KEY_MODEL_TYPE);
		// 修改人
		String modifierId = object.getString(KEY_MODIFIER);
		String userName = this.getUserNameById(modifierId);
		// 开发商标识
		String isv = object.getString(KEY_ISV);
		this.getModel().setValue(KEY_NUMBER, number);
		this.getModel().setValue(KEY_NAME, name);
		this.getModel().setValue(KEY_MODEL_TYPE, type);
		this.getModel().setValue(KEY_ISV, isv);
		this.getModel().setValue(KEY_MODIFIER, userName);
	}

	/**
	 * 根据用户id获取用户显示名称
	 */
	private String getUserNameById(String id) {
		// The id is bound as a BIGINT; a user who is not found yields an empty name.
		SqlParameter[] params = { new SqlParameter(":fid", Types.BIGINT, id) };
		String sql = "select ftruename from t_SEC_User where fid =?";
		return DB.query(DBRoute.basedata, sql, params, rs -> {
			if (rs.next()) {
				return rs.getString(1);
			}
			return "";
		});
	}

	/**
	 * 初始化字段
	 */
	private void initFieldTab() {
		// Builds the entity tree; the returned root is not used here.
		this.getTreeNode();
	}

	/***
	 * 节点初始化
	 * 
	 * @return
	 */
	private TreeNode getTreeNode() {
		// Builds the entity tree. The root is the root entity, keyed by its pkId; other entity
		// items become nodes, top-level ones under the root and entry items under their parent
		// entity. Node data keeps the entity and control class names that later select property
		// definitions. The tree is cached under treeNode_cache, the same key the layout tree uses,
		// so clicks and searches read whichever tree was built last.
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		MainEntity data = entityMetadata.getRootEntity();
		String fieldId = data.getPkId();
		String formPkId = ((FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form)).getRootAp().getPkId();
		// mainEntity_pkId is the pkId of the form's root control, which page rule Items use in
		// place of the entity id.
		this.getPageCache().put("mainEntity_pkId", formPkId);
		String rootEntityType = data.getClass().getSimpleName();
		String rootFormApType = formMetadata.getRootAp().getClass().getSimpleName();
		// Must be set before addEntityElement, which reads it as the parent id of top-level nodes.
		this.getPageCache().put(CURRENT_NODE_ID_CACHE, fieldId);
		String rootEntityName = data.getName().toString();
		String rootEntityNumber = data.getKey();
		// 节点数据
		Map<String, String> treeNodeData = new HashMap<>(2);
		treeNodeData.put("nodeEntity", rootEntityType);
		treeNodeData.put("nodeAp", rootFormApType);
		TreeNode root = new TreeNode();
		root.setId(fieldId);
		root.setData(treeNodeData);
		root.setText(rootEntityName + "(" + rootEntityNumber + ")");
		root.setParentid("");
		root.setIsOpened(true);
		// devType "2" disables the root node and focuses the first child instead, so the root's
		// own properties are not offered.
		if ("2".equals(formMetadata.getDevType())) {
			root.setDisabled(true);
		}
		List<EntityItem<?>> metadataItems = entityMetadata.getItems();
		Set<EntityItem<?>> entityElements = new HashSet<>(10);
		Set<EntityItem<?>> entryElements = new HashSet<>(10);
		for (EntityItem<?> metadataItem : metadataItems) {
			// The root entity also appears among the items; it is skipped by key so that it is not
			// added twice.
			if (rootEntityNumber.equals(metadataItem.getKey())) {
				continue;
			}
			if ("".equals(metadataItem.getParentId())) {
				entityElements.add(metadataItem);
			} else {
				entryElements.add(metadataItem);
			}
		}
		Map<String, TreeNode> allNodes = new LinkedHashMap<>(16);
		this.addEntityElement(allNodes, entityElements, formMetadata);
		this.addEntryElement(allNodes, entryElements, formMetadata);

		// Links are made only after all nodes exist, so a child whose parent was added later still
		// finds it; an unknown parent id, such as the root's pkId, attaches the node to the root.
		for (TreeNode node : allNodes.values()) {
			TreeNode parentNode = allNodes.get(node.getParentid());
			if (parentNode != null) {
				parentNode.addChild(node);
			} else {
				root.addChild(node);
			}
		}
		this.getPageCache().put("treeNode_cache", SerializationUtils.toJsonString(root));
		TreeView tree = this.getView().getControl(TREE_VIEW);
		tree.addNode(root);
		// The field grid is filled by clicking the focused node through the tree control, not by a
		// direct call to loadEntry.
		if ("2".equals(formMetadata.getDevType())) {
			List<TreeNode> children = root.getChildren();
			if (!(children == null || children.isEmpty())) {
				tree.focusNode(children.get(0));
				tree.treeNodeClick(fieldId, children.get(0).getId());
			}
		} else {
			tree.focusNode(root);
			tree.treeNodeClick("", fieldId);
		}
		tree.updateNode(root);
		return root;
	}

	/**
	 * Adds nodes for top-level entity items that have a control with the same id in the form;
	 * items without one are only logged. Items are sorted by index, and under devType "2"
	 * inherited controls are skipped. The parent of each node is the cached root id.
	 */
	private void addEntityElement(Map<String, TreeNode> allNodes, Set<EntityItem<?>> entityElements,
			FormMetadata formMetadata) {
		if (entityElements == null || entityElements.isEmpty()) {
			return;
		}
		List<EntityItem<?>> sortSet = entityElements.stream().sorted(Comparator.comparing(EntityItem::getIndex))
				.collect(Collectors.toList());
		for (EntityItem<?> entityItem : sortSet) {
			String id = entityItem.getId();
			ControlAp<?> item = formMetadata.getItem(id);
			if (item != null) {
				if ("2".equals(formMetadata.getDevType()) && item.isInherit()) {
					continue;
				}
				String rootEntityType = entityItem.getClass().getSimpleName();
				String rootFormApType = item.getClass().getSimpleName();
				Map<String, String> treeNodeData = new HashMap<>(2);
				treeNodeData.put("nodeEntity", rootEntityType);
				treeNodeData.put("nodeAp", rootFormApType);
				TreeNode node = new TreeNode();
				node.setId(id);
				node.setData(treeNodeData);
				node.setText(entityItem.getName().toString() + "(" + entityItem.getKey() + ")");
				node.setParentid(this.getPageCache().get(CURRENT_NODE_ID_CACHE));
				allNodes.put(node.getId(), node);
			} else {
				LOG.info("实体字段 {} 在对应表单元数据中找不到", entityItem.getKey());
			}
		}

	}

	/**
	 * Same as addEntityElement, but for entry items: each node's parent is the item's own parent
	 * id, so entries nest under their entity.
	 */
	private void addEntryElement(Map<String, TreeNode> allNodes, Set<EntityItem<?>> entryElements,
			FormMetadata formMetadata) {
		if (entryElements == null || entryElements.isEmpty()) {
			return;
		}

		List<EntityItem<?>> sortSet = entryElements.stream().sorted(Comparator.comparing(EntityItem::getIndex))
				.collect(Collectors.toList());
		for (EntityItem<?> entityItem : sortSet) {
			String id = entityItem.getId();
			ControlAp<?> item = formMetadata.getItem(id);
			if (item != null) {
				if ("2".equals(formMetadata.getDevType()) && item.isInherit()) {
					continue;
				}
				String rootEntityType = entityItem.getClass().getSimpleName();
				String rootFormApType = item.getClass().getSimpleName();
				Map<String, String> treeNodeData = new HashMap<>(2);
				treeNodeData.put("nodeEntity", rootEntityType);
				treeNodeData.put("nodeAp", rootFormApType);
				TreeNode node = new TreeNode();
				node.setId(id);
				node.setData(treeNodeData);
				node.setText(entityItem.getName().toString() + "(" + entityItem.getKey() + ")");
				node.setParentid(entityItem.getParentId());
				allNodes.put(node.getId(), node);
			} else {
				LOG.info("实体字段 {} 在对应表单元数据中找不到", entityItem.getKey());
			}
		}

	}

	/**
	 * The layout field tab exists only for the entity's own form: any other layout hides fieldap
	 * and returns, while the own form, or a missing entity id, shows it and builds the outline
	 * tree.
	 */
	private void initFieldApTab(String layoutId) {
		// 从单据对象配置界面获取参数动态单据的FID
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		if (id != null && !id.equals(layoutId)) {
			this.getView().setVisible(Boolean.FALSE, "fieldap");
			return;
		}
		this.getView().setVisible(Boolean.TRUE, "fieldap");
		this.getOutlineTreeNode(layoutId);
		EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD_1);
		entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME_1, "vi", Boolean.FALSE);
	}

	/**
	 * In list mode the tree is built from the bill's list metadata; a root other than BillFormAp
	 * keeps the form metadata.
	 */
	private TreeNode getOutlineTreeNode(String layoutId) {
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
		// 列表配置时使用列表元数据
		FormMetadata metadata = formMetadata;
		if (this.isListConfig()) {
			FormAp rootAp = formMetadata.getRootAp();
			if (rootAp instanceof BillFormAp) {
				metadata = ((BillFormAp) rootAp).getListMeta();
			}
		}
		return this.getOutlineTreeNode(formMetadata, metadata, layoutId);
	}

	/***
	 * 节点初始化
	 * 
	 * @param metadata
	 * 
	 * @return
	 */
	private TreeNode getOutlineTreeNode(FormMetadata formMetadata, FormMetadata metadata, String layoutId) {
		// 从单据对象配置界面获取参数动态单据的FID
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		// Builds the layout tree from control metadata. The root normally takes the pkId and name
		// of the root entity, but for another layout, or in list mode, it takes the pkId, name and
		// key of the metadata's root control. Where a control has a matching entity item, the
		// item's class sets nodeEntity. The old tree is cleared first, and the result also
		// replaces treeNode_cache.
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		MainEntity data = entityMetadata.getRootEntity();
		String fieldId = data.getPkId();
		String formPkId = metadata.getRootAp().getPkId();
		// Overwrites the value getTreeNode stored; in list mode this is the pkId of the list root.
		this.getPageCache().put("mainEntity_pkId", formPkId);
		String rootEntityType = data.getClass().getSimpleName();
		String rootFormApType = metadata.getRootAp().getClass().getSimpleName();
		this.getPageCache().put(CURRENT_NODE_ID_CACHE, fieldId);
		String rootEntityName = data.getName().toString();
		String rootEntityNumber = data.getKey();
		// When the root id switches to formPkId, top-level nodes still carry the cached entity
		// pkId as their parent. No node has that id, so they attach to the root, and treeNodeClick
		// falls back to FormAp or BillFormAp for their parent type.
		if ((StringUtils.isNotBlank(id) && !id.equals(layoutId)) || this.isListConfig()) {
			fieldId = formPkId;
			rootEntityName = metadata.getName().toString();
			rootEntityNumber = metadata.getKey();
		}
		// 节点数据
		Map<String, String> treeNodeData = new HashMap<>(2);
		treeNodeData.put("nodeEntity", rootEntityType);
		treeNodeData.put("nodeAp", rootFormApType);
		TreeNode root = new TreeNode();
		root.setId(fieldId);
		root.setData(treeNodeData);
		root.setText(rootEntityName + "(" + rootEntityNumber + ")");
		root.setParentid("");
		root.setIsOpened(true);
		if ("2".equals(formMetadata.getDevType())) {
			root.setDisabled(true);
		}
		List<ControlAp<?>> metadataItems = metadata.getItems();
		Set<ControlAp<?>> entityElements = new LinkedHashSet<ControlAp<?>>(10);
		Set<ControlAp<?>> entryElements = new LinkedHashSet<ControlAp<?>>(10);

		for (ControlAp<?> metadataItem : metadataItems) {
			// Controls whose key equals the root number are skipped; after the switch above, that
			// is the metadata key.
			if (rootEntityNumber.equals(metadataItem.getKey())) {
				continue;
			}
			if ("".equals(metadataItem.getParentId())) {
				entityElements.add(metadataItem);
			} else {
				entryElements.add(metadataItem);
			}
		}
		Map<String, TreeNode> allNodes = new LinkedHashMap<>(16);
		this.addFormElement(allNodes, entityElements, entityMetadata);
		this.addFormEntryElement(allNodes, entryElements, entityMetadata);
		for (TreeNode node : allNodes.values()) {
			TreeNode parentNode = allNodes.get(node.getParentid());
			if (parentNode != null) {
				parentNode.addChild(node);
			} else {
				root.addChild(node);
			}
		}

		this.getPageCache().put("treeNode_cache", SerializationUtils.toJsonString(root));
		TreeView tree = this.getView().getControl(TREE_VIEW_1);
		// The layout tree is cleared before the new root is added; getTreeNode adds to the entity
		// tree without clearing it.
		tree.deleteAllNodes();
		tree.addNode(root);
		if ("2".equals(formMetadata.getDevType())) {
			List<TreeNode> children = root.getChildren();
			if (!(children == null || children.isEmpty())) {
				tree.focusNode(children.get(0));
				tree.treeNodeClick(fieldId, children.get(0).getId());
			}
		} else {
			tree.focusNode(root);
			tree.treeNodeClick("", fieldId);
		}
		tree.updateNode(root);
		return root;
	}

	/**
	 * List configuration hides the plugin tab, and form configuration shows it again.
	 */
	private void hideListPluginTabPage() {
		// 列表表单不需要插件配置
		this.getView().setVisible(!this.isListConfig(), "pluginmanage");
	}

	/**
	 * Adds top-level controls sorted by index; here devType "2" is checked on the entity metadata.
	 * nodeEntity is the class of the matching entity item, or the control's own class when none
	 * exists.
	 */
	private void addFormElement(Map<String, TreeNode> allNodes, Set<ControlAp<?>> controlAps,
			EntityMetadata entityMetadata) {
		if (controlAps == null || controlAps.isEmpty()) {
			return;
		}
		List<ControlAp<?>> sortSet = controlAps.stream().sorted(Comparator.comparing(ControlAp::getIndex))
				.collect(Collectors.toList());
		for (ControlAp<?> controlAp : sortSet) {
			if ("2".equals(entityMetadata.getDevType()) && controlAp.isInherit()) {
				continue;
			}
			String id = controlAp.getId();
			EntityItem<?> item = entityMetadata.getItemById(id);
			String rootEntityType;
			if (item != null) {
				rootEntityType = item.getClass().getSimpleName();
			} else {
				rootEntityType = controlAp.getClass().getSimpleName();
			}
			String rootFormApType = controlAp.getClass().getSimpleName();

			Map<String, String> treeNodeData = new HashMap<>(2);
			treeNodeData.put("nodeEntity", rootEntityType);
			treeNodeData.put("nodeAp", rootFormApType);
			TreeNode node = new TreeNode();
			node.setId(id);
			node.setData(treeNodeData);
			node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
			node.setParentid(this.getPageCache().get(CURRENT_NODE_ID_CACHE));
			allNodes.put(node.getId(), node);
		}
	}

	/**
	 * Like addFormElement, but each node keeps the control's own parent id, so entry fields nest
	 * under their entry control.
	 */
	private void addFormEntryElement(Map<String, TreeNode> allNodes, Set<ControlAp<?>> controlAps,
			EntityMetadata entityMetadata) {
		if (controlAps == null || controlAps.isEmpty()) {
			return;
		}
		List<ControlAp<?>> sortSet = controlAps.stream().sorted(Comparator.comparing(ControlAp::getIndex))
				.collect(Collectors.toList());

		for (ControlAp<?> controlAp : sortSet) {
			if ("2".equals(entityMetadata.getDevType()) && controlAp.isInherit()) {
				continue;
			}
			String id = controlAp.getId();
			EntityItem<?> item = entityMetadata.getItemById(id);
			String rootEntityType;
			if (item != null) {
				rootEntityType = item.getClass().getSimpleName();
			} else {
				rootEntityType = controlAp.getClass().getSimpleName();
			}
			String rootFormApType = controlAp.getClass().getSimpleName();
			// 节点数据
			Map<String, String> treeNodeData = new HashMap<>(2);
			treeNodeData.put("nodeEntity", rootEntityType);
			treeNodeData.put("nodeAp", rootFormApType);
			TreeNode node = new TreeNode();
			node.setId(id);
			node.setData(treeNodeData);
			node.setText(controlAp.getName().toString() + "(" + controlAp.getKey() + ")");
			node.setParentid(controlAp.getParentId());
			allNodes.put(node.getId(), node);
		}

	}

	/**
	 * Refills the layout field grid with one row per property: group, number, name, element id and
	 * name, the base lock type (unlock when the definition has none), and the override from the
	 * field cache, or defaults. An empty property list returns before the grid is touched. Groups
	 * other than 2, 3, 7 and 8 are shown as 2.
	 */
	@SuppressWarnings("unchecked")
	private void loadFieldApEntry(List<LinkedHashMap<String, Object>> properties) {
		String cache = this.getPageCache().get(this.getFieldExtensibleListCache());
		List<Item> fieldExtensibleList = new ArrayList<>(10);
		if (cache != null) {
			fieldExtensibleList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		if (properties.size() == 0) {
			return;
		}
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_FIELD_1);
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_FIELD_1, properties.size());
		for (int i = 0; i < properties.size(); i++) {
			LinkedHashMap<String, Object> property = properties.get(i);
			String propertyName = (String) property.get("PropertyName");
			String groupId = (String) property.get("GroupId");
			List<String> groupIds = Arrays.asList("2", "3", "7", "8");
			if (!groupIds.contains(groupId)) {
				groupId = "2";
			}
			this.getModel().setValue(ENTRY_GROUP_1, groupId, i);
			this.getModel().setValue(ENTRY_PROPERTY_NUMBER_1, propertyName, i);
			this.getModel().setValue(ENTRY_PROPERTY_NAME_1, property.get("Name"), i);
			this.getModel().setValue(ENTRY_ID_1, property.get("elementId"), i);
			this.getModel().setValue(ENTRY_ELEMENT_NAME_1, property.get("elementname"), i);
			String type = "unlock";
			String lockType = (String) property.get("LockType");
			if (StringUtils.isNotBlank(lockType)) {
				type = lockType;
			}
			// 原锁定控制控件
			this.getModel().setValue(ENTRY_EXT_EXPLAIN_1, type, i);
			// 解锁状态控制控件
			String controlType = EXT_LOCK_TYPE_DEFAULTS;
			// Example: property Visible on element e1, with a cached e1 Prop Visible=lock, shows
			// lock; if several Props match, the last one wins.
			for (Item item : fieldExtensibleList) {
				if (property.get("elementId").equals(item.getId())) {
					List<Prop> props = item.getProps();
					for (Prop prop : props) {
						if (propertyName.equals(prop.getId())) {
							controlType = prop.getLockType().toString();
						}
					}
				}
			}
			this.getModel().setValue(ENTRY_EXT_CONTROL_FIELD_1, controlType, i);
		}

		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_FIELD_1);
	}

	/**
	 * 树节点单击事件
	 * 
	 * @param evt
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		// 区分事件源
		String treeKey = this.getPageCache().get("currentTreeViewKey");
		// Only real tree events update currentTreeViewKey; synthetic events that showSubElement
		// and doSearch build from a TreeNode reuse the last tree clicked, whichever search box
		// started them.
		if (evt.getSource() instanceof TreeView) {
			treeKey = ((TreeView) evt.getSource()).getKey();
			getPageCache().put("currentTreeViewKey", treeKey);
		}
		// Layout tree: property definitions are picked by the control class in nodeAp, and the
		// parent's class decides which hide rules apply; the entity branch below does the same
		// with nodeEntity.
		if ("treeviewap1".equals(treeKey)) {
			this.getModel().beginInit();
			this.getModel().setValue(KEY_SHOW_SUB_1, false);
			this.getModel().endInit();
			this.getView().updateView(KEY_SHOW_SUB_1);
			EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD_1);
			entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME_1, "vi", Boolean.FALSE);
			String treeNode_cache = getPageCache().get("treeNode_cache");
			TreeNode node = SerializationUtils.fromJsonString(treeNode_cache, TreeNode.class);
			String id = (String) evt.getNodeId();
			// Remembered so that the show-sub checkbox can later expand or restore this node.
			this.getPageCache().put(CURRENT_NODE_ID_CACHE, id);
			TreeNode treeNode = node.getTreeNode(id);

			String elementTypeId = (String) ((Map<String, Object>) treeNode.getData()).get("nodeAp");
			String parentNodeType = "";

			if (StringUtils.isNotBlank(treeNode.getParentid())) {
				TreeNode parentNode = node.getTreeNode(treeNode.getParentid());
				if (parentNode != null) {
					parentNodeType = (String) ((Map<String, Object>) parentNode.getData()).get("nodeAp");
				} else { // 查询不到父节点，说明父节点为根节点
					// 列表配置，根节点FormAp
					parentNodeType = this.isListConfig() ? "FormAp" : "BillFormAp";
				}
			}
			Map<String, Object> entity = getExtControlDomainModel();
			@SuppressWarnings("unchecked")
			List<LinkedHashMap<String, Object>> properties = this.getPropertyByField(elementTypeId, parentNodeType,
					treeNode, entity);
			this.loadFieldApEntry(properties);
		} else if ("treeviewap".equals(treeKey)) {
			this.getModel().beginInit();
			this.getModel().setValue(KEY_SHOW_SUB, false);
			this.getModel().endInit();
			this.getView().updateView(KEY_SHOW_SUB);

			EntryGrid entryGrid = this.getControl(ENTRY_ENTITY_FIELD);
			entryGrid.setColumnProperty(ENTRY_ELEMENT_NAME, "vi", Boolean.FALSE);
			String treeNode_cache = getPageCache().get("treeNode_cache");
			TreeNode node = SerializationUtils.fromJsonString(treeNode_cache, TreeNode.class);
			String id = (String) evt.getNodeId();
			this.getPageCache().put(CURRENT_NODE_ID_CACHE, id);
			TreeNode treeNode = node.getTreeNode(id);

			String elementTypeId = (String) ((Map<String, Object>) treeNode.getData()).get("nodeEntity");
			String parentNodeType = "";

			if (StringUtils.isNotBlank(treeNode.getParentid())) {
				TreeNode parentNode = node.getTreeNode(treeNode.getParentid());
				if (parentNode != null) {
					parentNodeType = (String) ((Map<String, Object>) parentNode.getData()).get("nodeEntity");
				} else { // 查询不到父节点，说明父节点为根节点
					// In the entity tree, a parent that cannot be found counts as BillEntity.
					parentNodeType = "BillEntity";
				}
			}
			Map<String, Object> entity = getExtControlDomainModel();
			@SuppressWarnings("unchecked")
			List<LinkedHashMap<String, Object>> properties = this.getPropertyByField(elementTypeId, parentNodeType,
					treeNode, entity);
			this.loadEntry(properties);
		}
	}

	/**
	 * 通过所有元数据，获取对应类型的属性列表
	 * 
	 * @param elementTypeId
	 * @param curTreeNode
	 * @param entity
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<LinkedHashMap<String, Object>> getPropertyByField(String elementTypeId, String parentNodeType,
			TreeNode curTreeNode, Map<String, Object> entity) {
		// Looks up the element type by id inside the categories of the domain model and returns
		// its property definitions, filtered and tagged with the node's text and id; an unknown
		// type yields an empty list. Hide rules always use the node's nodeEntity, even when the
		// lookup type came from nodeAp.
		List<LinkedHashMap<String, Object>> categories = (List<LinkedHashMap<String, Object>>) entity.get("Categories");

		for (LinkedHashMap<String, Object> category : categories) {
			List<LinkedHashMap<String, Object>> elementTypes = (List<LinkedHashMap<String, Object>>) category
					.get("ElementTypes");
			for (LinkedHashMap<String, Object> elementType : elementTypes) {
				if (elementTypeId.equals(elementType.get("Id"))) {
					// The JSON round trip copies the definitions, so removing and tagging entries
					// leaves the parsed domain model map unchanged.
					List<LinkedHashMap<String, Object>> properties = (List) SerializationUtils
							.fromJsonStringToList(
									SerializationUtils.toJsonString(elementType.get("Properties")),
									LinkedHashMap.class);
					this.removeStyleAttributes(properties);
					String fieldType = (String) ((Map<String, Object>) curTreeNode.getData()).get("nodeEntity");
					this.removeAttributesByXML(properties, fieldType, parentNodeType);
					this.sortByGroup(properties);
					for (LinkedHashMap<String, Object> p : properties) {
						p.put(ENTRY_ELEMENT_NAME, curTreeNode.getText());
						p.put("elementId", curTreeNode.getId());
					}
					return properties;
				}
			}
		}
		return new ArrayList<>(1);
	}

	/**
	 * 移除样式属性
	 * 
	 * @param properties
	 */
	private void removeStyleAttributes(List<LinkedHashMap<String, Object>> properties) {
		// Drops properties whose Group equals the localized name of the style group, compared in
		// the current language.
		if (properties.isEmpty()) {
			return;
		}
		properties.removeIf(property -> ResManager
				.loadKDString("样式", "BusinessObjExtensiblePlugin_0", BOS_DEVPORTAL_NEW_PLUGIN)
				.equals(property.get("Group")));
	}

	/**
	 * 通过对应的XML配置，按照映射关系剔除对应不需要的属性
	 * 
	 * @param properties
	 * @param elementTypeId
	 * @param parentNodeType
	 */
	@SuppressWarnings("unchecked")
	private void removeAttributesByXML(List<LinkedHashMap<String, Object>> properties, String elementTypeId,
			String parentNodeType) {
		// Applies each property's Hide rule (types, hide, fieldTypes). With both lists, the parent
		// type picks the entry field controls (for entry parents) or FieldAp. When hide is true or
		// missing, the property is removed if that control type and the element's field type both
		// match; when hide is false, it is kept only if both match. With fieldTypes alone, only
		// the field type is checked. Example: parent EntryEntity, types [EntryFieldAp], fieldTypes
		// [TextField], element TextField: hidden.
		if (properties.isEmpty()) {
			return;
		}
		// 隐藏属性
		boolean isHide;
		// 默认只读的属性
		List<String> defaultReadOnly = Arrays.asList("Key", "FieldName", "TableName");

		Iterator<LinkedHashMap<String, Object>> iterator = properties.iterator();
		while (iterator.hasNext()) {
			LinkedHashMap<String, Object> property = iterator.next();
			isHide = false;
			LinkedHashMap<String, Object> hideRuleXML = (LinkedHashMap<String, Object>) property.get("Hide");
			List<String> types = new ArrayList<>(10);
			Boolean hide = null;
			List<String> fieldTypes = new ArrayList<>(10);
			if (hideRuleXML != null && !hideRuleXML.isEmpty()) {
				types = (List<String>) hideRuleXML.get("types");
				if (hideRuleXML.get("hide") != null) {
					hide = (Boolean) hideRuleXML.get("hide");
				}
				fieldTypes = (List<String>) hideRuleXML.get("fieldTypes");
			}
			// 优先判断types,其次fieldTypes
			if (types != null && !types.isEmpty() && fieldTypes != null && !fieldTypes.isEmpty()) {
				// 根据父节点类型确定字段控件类型
				List<String> entryTypes = Arrays.asList("EntryEntity", "SubEntryEntity", "TreeEntryEntity", "EntryAp",
						"CardEntryAp");
				List<String> entryFieldApTypes = Arrays.asList("EntryFieldAp", "CardEntryFieldAp");
				List<String> fieldApTypes = Collections.singletonList("FieldAp");

				List<String> controlTypes = entryTypes.contains(parentNodeType) ? entryFieldApTypes : fieldApTypes;
				if (hide == null || hide) { // 为空的情况按隐藏处理
					isHide = controlTypes.stream().anyMatch(types::contains) && fieldTypes.contains(elementTypeId);
				} else {
					isHide = !controlTypes.stream().anyMatch(types::contains) || !fieldTypes.contains(elementTypeId);
				}
			} else if (fieldTypes != null && !fieldTypes.isEmpty()) {
				if (hide == null || hide) { // 为空的情况按隐藏处理
					isHide = fieldTypes.contains(elementTypeId);
				} else {
					isHide = !fieldTypes.contains(elementTypeId);
				}
			} else {
				isHide = hide != null && hide;
			}

			// Properties lacking GroupId get 8 for sorting, but the local groupId stays null for
			// the checks below.
			String propertyName = (String) property.get("PropertyName");
			// 判断并补充分组
			String groupId = (String) property.get("GroupId");
			if (groupId == null) {
				property.put("GroupId", "8");
			}
			// A property is removed when it is read-only, hidden, one of Key, FieldName or
			// TableName, or in groups 12 to 15, unless removeProperty exempts its name.
			boolean readOnly = property.get("ReadOnly") != null && (Boolean) property.get("ReadOnly");
			// 默认只读的没有必要设置，隐藏的没有必要设置
			// 特例属性保留
			if ((readOnly || isHide || defaultReadOnly.contains(propertyName) || "12".equals(groupId)
					|| "13".equals(groupId) || "14".equals(groupId) || "15".equals(groupId))
					&& removeProperty(propertyName)) {
				iterator.remove();
			}

		}
	}

	/**
	 * Returns false for names that must stay even when the filter would drop them: ListFormId,
	 * F7ListFormId, ListUserOption and ListOpenLayoutBill in list mode, and Operations and
	 * KeepEntrySeqOrder otherwise.
	 */
	private boolean removeProperty(String propertyName) {
		if (this.isListConfig()) {
			return !"ListFormId".equals(propertyName) && !"F7ListFormId".equals(propertyName)
					&& !"ListUserOption".equals(propertyName) && !"ListOpenLayoutBill".equals(propertyName);
		}
		return !"Operations".equals(propertyName) && !"KeepEntrySeqOrder".equals(propertyName);
	}

	/**
	 * 按分组排序
	 * 
	 * @param properties
	 */
	private void sortByGroup(List<LinkedHashMap<String, Object>> properties) {
		// Orders by GroupId as text, so 12 sorts before 2, and 8 after 7; GroupId is non-null
		// because removeAttributesByXML runs first and fills in missing ones.
		properties.sort(new Comparator<LinkedHashMap<String, Object>>() {
			@Override
			public int compare(LinkedHashMap<String, Object> o1, LinkedHashMap<String, Object> o2) {
				String groupId1 = o1.get("GroupId").toString();
				String groupId2 = o2.get("GroupId").toString();
				return groupId1.compareTo(groupId2);
			}
		});
	}

	/**
	 * 页签选中事件
	 * 
	 * @param evt
	 */
	@Override
	public void tabSelected(TabSelectEvent evt) {
		// 当前页签Key
		String currentTab = evt.getTabKey();
		// Tabs load lazily when selected; page rules, plugins and layout fields use the layout
		// currently in the combo.
		String layoutId = (String) this.getModel().getValue(COMBO_LAYOUT);
		switch (currentTab) {
		case ("field"):
			// 初始化字段
			this.initFieldTab();
			break;
		case ("businessrule"):
			// 加载业务规则
			this.loadBusinessRule();
			break;
		case ("businessoper"):
			// 加载业务操作
			this.loadBusinessOperation();
			break;
		case ("operationplugin"):
			// 加载操作插件
			this.loadOperationPlugin();
			break;
		case ("pagerule"):
			// 加载页面规则
			this.loadPageRule(layoutId);
			break;
		case ("pluginmanage"):
			// 加载插件管理
			this.loadPluginManage(layoutId);
			break;
		case ("fieldap"):
			// 初始化页面字段
			this.initFieldApTab(layoutId);
			break;
		case (TAB_GENERIC_EXTENSION):
			this.loadGenericExtension();
			break;
		case "otherconfig":
			this.loadOtherConfig();
			break;
		default:
			// 其他
			break;
		}
	}

	/**
	 * 加载通用扩展案例
	 */
	private void loadGenericExtension() {
		// Fills the generic extension grid with every operation crossed with every extension case,
		// operations outermost. With 3 operations and 2 cases there are 6 rows, and the row index
		// is the operation index times 2 plus the case index. Each row's lock comes from the
		// cache, defaulting to defaults. If either list is empty, the method returns and the grid
		// keeps its rows.
		List<Operation> allOperation = getAllOperation();
		if (CollectionUtils.isEmpty(allOperation)) {
			return;
		}

		List<DynamicObject> allGenericExt = this.loadGenericExtData();

		if (CollectionUtils.isEmpty(allGenericExt)) {
			return;
		}

		Map<String, Map<String, ExtLockTypeEnum>> genericExtItemMap = this.loadGenericExtItemInfo();
		this.getModel().deleteEntryData(ENTRY_ENTITY_GENERIC_EXT);
		// Rows are created before beginInit and then filled within it.
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_GENERIC_EXT, allOperation.size() * allGenericExt.size());

		this.getModel().beginInit();
		int rowIndex = 0;
		for (Operation operation : allOperation) {
			for (DynamicObject genericExt : allGenericExt) {
				String opKey = operation.getKey();
				LocaleString opName = operation.getName();
				this.getModel().setValue(OP_KEY, opKey, rowIndex);
				// An operation without a name shows its key instead.
				this.getModel().setValue(OP_NAME, opName == null ? opKey : opName.toString(), rowIndex);
				this.getModel().setValue(GENERIC_EXT_NAME, genericExt.getString(FIELD_GENERIC_EXT_META_NAME), rowIndex);
				this.getModel().setValue(GENERIC_EXT_NUMBER, genericExt.getString(FIELD_GENERIC_EXT_META_NUMBER),
						rowIndex);
				this.getModel().setValue(GENERIC_EXT_INTERFACE, genericExt.getString(FIELD_GENERIC_EXT_META_INTERFACE),
						rowIndex);
				this.getModel().setValue(GENERIC_EXT_LIFE_EVENT,
						genericExt.getString(FIELD_GENERIC_EXT_META_LIFE_EVENT), rowIndex);
				String lockType = getLockType(genericExtItemMap, opKey, genericExt.getString(FIELD_GENERIC_EXT_META_NUMBER));
				this.getModel().setValue(GENERIC_EXT_CONTROL, lockType, rowIndex);
				rowIndex++;
			}

		}

		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_GENERIC_EXT);
	}

	/**
	 * Returns defaults unless the cache maps the operation key, and then the extension number, to
	 * a lock type.
	 */
	private String getLockType(Map<String, Map<String, ExtLockTypeEnum>> genericExtItemMap, String opKey,
							   String extNumber) {
		if (genericExtItemMap == null || genericExtItemMap.isEmpty()) {
			return ExtLockTypeEnum.defaults.name();
		}
		Map<String, ExtLockTypeEnum> selectOpExtLockTypeEnumMap = genericExtItemMap.get(opKey);
		if (selectOpExtLockTypeEnumMap == null || selectOpExtLockTypeEnumMap.isEmpty()) {
			return ExtLockTypeEnum.defaults.name();
		}
		return selectOpExtLockTypeEnumMap.getOrDefault(extNumber, ExtLockTypeEnum.defaults).name();
	}

	/**
	 * Lists the operations eligible for generic extension. They are sorted by key and kept only
	 * when their type exists in the app's operation types with a service class and their ISV is
	 * empty or allowed; they are then grouped by type in first-seen order. Example: a (type X), b
	 * (type Y), c (type X) gives a, c, b.
	 */
	private List<Operation> getAllOperation() {
		EntityMetadata entityMetadata = this.getEntityMetadata();
		List<Operation> operations = entityMetadata.getRootEntity().getOperations();
		if (CollectionUtils.isEmpty(operations)) {
			return Collections.emptyList();
		}
		// 加载操作类型
		OperationTypes operationTypes = DMElementTypeServiceHelper.loadOperationTypes(entityMetadata.getBizappNumber());
		operations = operations.stream().sorted(Comparator.comparing(AbstractElement::getKey))
				.collect(Collectors.toList());
		Map<String, List<Operation>> resultMap = new LinkedHashMap<>(operations.size());
		for (Operation operation : operations) {
			String opType = operation.getOperationType();
			OperationType operationType = operationTypes.get(opType);
			if (operationType == null
					|| StringUtils.isBlank(operationType.getOpServiceClass())) {
				continue;
			}
			// An operation with an empty ISV always passes this check.
			if (StringUtils.isNotEmpty(operation.getIsv()) && !ALLOW_EXTENSION_ISV.contains(operation.getIsv())) {
				continue;
			}
			List<Operation> operationList = resultMap.getOrDefault(opType, new ArrayList<>(10));
			operationList.add(operation);
			resultMap.put(opType, operationList);
		}

		List<Operation> result = new ArrayList<>(operations.size());
		for (List<Operation> list : resultMap.values()) {
			result.addAll(list);
		}
		return result;
	}

	/**
	 * Turns the cached Items into a map of operation key to (extension number to lock type);
	 * duplicate keys at either level keep the first entry. A blank or empty cache yields an empty
	 * map.
	 */
	private Map<String, Map<String, ExtLockTypeEnum>> loadGenericExtItemInfo() {
		String cache = this.getPageCache().get(GENERIC_EXTENSION_LIST_CACHE);
		if (StringUtils.isBlank(cache)) {
			return new HashMap<>(16);
		}

		List<Item> genericExtItems = SerializationUtils.fromJsonStringToList(cache, Item.class);
		if (CollectionUtils.isEmpty(genericExtItems)) {
			return new HashMap<>(16);
		}

		return genericExtItems.stream().collect(Collectors.toMap(Item::getId,
				item -> item.getProps().stream()
						.collect(Collectors.toMap(Prop::getNumber, Prop::getLockType, (existing, replacement) -> existing)),
				(existing, replacement) -> existing));
	}

	/**
	 * Loads every extension case that has a number, selecting number, name, interface and life
	 * event; when none are found it returns an empty list.
	 */
	private List<DynamicObject> loadGenericExtData() {
		QFilter[] filters = new QFilter[] { new QFilter(FIELD_GENERIC_EXT_META_NUMBER, "is not null", Boolean.TRUE) };
		String selectProperties = String.format("%s, %s, %s,%s", FIELD_GENERIC_EXT_META_NUMBER,
				FIELD_GENERIC_EXT_META_NAME, FIELD_GENERIC_EXT_META_INTERFACE, FIELD_GENERIC_EXT_META_LIFE_EVENT);
		DynamicObject[] datas = BusinessDataServiceHelper.load("bos_genextcase", selectProperties, filters);
		if (datas == null || datas.length == 0) {
			return Collections.emptyList();
		}
		return Arrays.asList(datas);
	}

	/**
	 * The other-config grid has two fixed rows, PermPublishApp and AddField. Their locks come from
	 * the first cached Item when a cache exists; otherwise each combo keeps its row default. Under
	 * devType "2" both lock combos are disabled.
	 */
	private void loadOtherConfig() {
		String cache = this.getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
		List<Item> otherConfigList = new ArrayList<>(10);
		if (cache != null) {
			otherConfigList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_OTHER_CONFIG);
		this.getModel().batchCreateNewEntryRow(ENTRY_OTHER_CONFIG, 2);
		this.getModel().setValue("configname",
				ResManager.getKDString("BusinessObjExtensiblePlugin_4", BOS_DEVPORTAL_NEW_PLUGIN), 0);
		this.getModel().setValue("configkey", "PermPublishApp", 0);
		if (!otherConfigList.isEmpty()) {
			String lockType = otherConfigList.get(0).getPropExtLockType("PermPublishApp");
			this.getModel().setValue("extcontrolother", lockType, 0);
		}

		this.getModel().setValue("configname",
				ResManager.getKDString("BusinessObjExtensiblePlugin_5", BOS_DEVPORTAL_NEW_PLUGIN), 1);
		this.getModel().setValue("configkey", "AddField", 1);
		if (!otherConfigList.isEmpty()) {
			String lockType = otherConfigList.get(0).getPropExtLockType("AddField");
			this.getModel().setValue("extcontrolother", lockType, 1);
		}

		// Only the second row gets unlock as its base description.
		this.getModel().setValue("otherdesc", "unlock", 1);

		this.getModel().endInit();
		// 个性化版禁用扩展控制
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		if (StringUtils.isNotBlank(id)) {
			FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
			if (formMetadata != null && "2".equals(formMetadata.getDevType())) {
				this.getView().setEnable(Boolean.FALSE, 0, "extcontrolother");
				this.getView().setEnable(Boolean.FALSE, 1, "extcontrolother");
			}
		}

		this.getView().updateView(ENTRY_OTHER_CONFIG);
	}

	/**
	 * Refills the entity field grid the same way loadFieldApEntry fills the layout grid, but
	 * always reads the form-level field cache, never the list one.
	 */
	@SuppressWarnings("unchecked")
	private void loadEntry(List<LinkedHashMap<String, Object>> properties) {
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		String cache = getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
		List<Item> fieldExtensibleList = new ArrayList<>(10);
		if (cache != null) {
			fieldExtensibleList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}

		if (properties.size() == 0) {
			return;
		}

		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_FIELD);
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_FIELD, properties.size());
		for (int i = 0; i < properties.size(); i++) {
			LinkedHashMap<String, Object> property = properties.get(i);

			String propertyName = (String) property.get("PropertyName");
			String groupId = (String) property.get("GroupId");
			List<String> groupIds = Arrays.asList("2", "3", "7", "8");
			if (!groupIds.contains(groupId)) {
				groupId = "2";
			}
			this.getModel().setValue(ENTRY_GROUP, groupId, i);
			this.getModel().setValue(ENTRY_PROPERTY_NUMBER, propertyName, i);
			this.getModel().setValue(ENTRY_PROPERTY_NAME, property.get("Name"), i);
			this.getModel().setValue(ENTRY_ID, property.get("elementId"), i);
			this.getModel().setValue(ENTRY_ELEMENT_NAME, property.get("elementname"), i);
			String type = "unlock";
			String lockType = (String) property.get("LockType");
			if (StringUtils.isNotBlank(lockType)) {
				type = lockType;
			}
			// 原锁定控制控件
			this.getModel().setValue(ENTRY_EXT_EXPLAIN, type, i);
			// 解锁状态控制控件
			String controlType = EXT_LOCK_TYPE_DEFAULTS;
			for (Item item : fieldExtensibleList) {
				if (property.get("elementId").equals(item.getId())) {
					List<Prop> props = item.getProps();
					for (Prop prop : props) {
						if (propertyName.equals(prop.getId())) {
							controlType = prop.getLockType().toString();
						}
					}
				}
			}
			this.getModel().setValue(ENTRY_EXT_CONTROL_FIELD, controlType, i);
		}

		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_FIELD);
	}

	/***
	 * 加载业务规则
	 */
	private void loadBusinessRule() {
		// Lists entry rules first and root rules last. Under devType "2", rules whose ids also
		// exist in the parent entity are removed, so rules inherited from the parent are not
		// offered. Each row's lock is read by rule id from the first cached Item. With no rules,
		// the method returns and the grid keeps its rows.
		String cache = getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
		List<Item> lockBusRules = new ArrayList<>(10);
		if (cache != null) {
			lockBusRules = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		// 读取业务规则
		EntityMetadata metadata = this.getEntityMetadata();
		List<EntityItem<?>> entityItems = metadata.getItems();
		List<BizRule> rules = new ArrayList<>(10);
		for (EntityItem<?> entityItem : entityItems) {
			if (entityItem instanceof EntryEntity) {
				rules.addAll(((EntryEntity) entityItem).getRules());
			}
		}
		List<BizRule> rootEntityRules = metadata.getRootEntity().getRules();
		rules.addAll(rootEntityRules);
		if (rules.isEmpty()) {
			return;
		}

		if ("2".equals(metadata.getDevType())) {
			EntityMetadata oriMeta = (EntityMetadata) MetadataDao.readMeta(metadata.getParentId(), MetaCategory.Entity);
			List<EntityItem<?>> oriItems = oriMeta.getItems();
			List<BizRule> oriRules = new ArrayList<>(10);
			Set<String> oriRuleIds = new HashSet<>(10);
			for (EntityItem<?> entityItem : oriItems) {
				if (entityItem instanceof EntryEntity) {
					oriRules.addAll(((EntryEntity) entityItem).getRules());
				}
			}
			oriRules.addAll(oriMeta.getRootEntity().getRules());
			oriRuleIds.addAll(oriRules.stream().map(BizRule::getId).collect(Collectors.toSet()));
			if (!oriRuleIds.isEmpty()) {
				rules.removeIf(r -> oriRuleIds.contains(r.getId()));
			}
		}
		if (rules.isEmpty()) {
			return;
		}
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_BUSINESS_RULES);
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_BUSINESS_RULES, rules.size());
		int i = 0;
		String controlType = EXT_LOCK_TYPE_DEFAULTS;
		for (BizRule rule : rules) {
			this.getModel().setValue("ruleid", rule.getId(), i);
			this.getModel().setValue("conditiondesc", rule.getPreDescription(), i);
			this.getModel().setValue("ruledesc", rule.getDescription().toString(), i);
			this.getModel().setValue("rulestate", rule.isEnabled() ? "true" : "false", i);
			this.getModel().setValue("rulecondition", rule.getPreCondition(), i);
			if (lockBusRules != null && !lockBusRules.isEmpty()) {
				controlType = lockBusRules.get(0).getPropExtLockType(rule.getId());
			}
			this.getModel().setValue(ENTRY_EXT_CONTROL_RULE, controlType, i);
			i++;
		}

		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_BUSINESS_RULES);
	}

	/**
	 * 加载业务操作的
	 */
	private void loadBusinessOperation() {
		// Clears and refills the operation grid. Lock columns are set only for operations that
		// have a cached Item, keyed by operation id; the others keep their new-row defaults.
		// extexplain2 and combofield4 show the common base lock types that ExtensibleDao gives for
		// repetition and parameter.
		List<Item> lockOperationsRelated = new ArrayList<>(10);
		String cache = this.getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
		if (cache != null) {
			lockOperationsRelated = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_BUSINESS_OPERATION);
		List<Operation> operations = this.getOperationList(metadata);
		// With no operations, the grid stays empty after the clear above.
		if (!operations.isEmpty()) {
			this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_BUSINESS_OPERATION, operations.size());
			int i = 0;
			for (Operation operation : operations) {
				this.getModel().setValue("operationnumber", operation.getKey(), i);
				this.getModel().setValue("operationtype", operation.getOperationType(), i);
				this.getModel().setValue("operationname", operation.getName(), i);
				this.getModel().setValue("operationid", operation.getId(), i);
				if (lockOperationsRelated != null && !lockOperationsRelated.isEmpty()) {
					for (Item item : lockOperationsRelated) {
						if (operation.getId().equals(item.getId())) {
							// Each column reads the Prop named after it; the Props for individual
							// validations or services stored by the dialog are not shown here.
							this.getModel().setValue("parameter", item.getPropExtLockType("parameter"), i);
							this.getModel().setValue("validation", item.getPropExtLockType("validation"), i);
							this.getModel().setValue("permission", item.getPropExtLockType("permission"), i);
							this.getModel().setValue("serverservice", item.getPropExtLockType("serverservice"), i);
							this.getModel().setValue("operationprompt", item.getPropExtLockType("operationprompt"), i);
							this.getModel().setValue("writeoperationlog", item.getPropExtLockType("writeoperationlog"),
									i);
							this.getModel().setValue("recordoperationreason",
									item.getPropExtLockType("recordoperationreason"), i);
							this.getModel().setValue("refreshfieldsafterop",
									item.getPropExtLockType("refreshfieldsafterop"), i);
							this.getModel().setValue("network", item.getPropExtLockType("network"), i);
							this.getModel().setValue("repetition", item.getPropExtLockType("repetition"), i);
						}
					}
				}
				// 原锁定控制控件
				ExtLockTypeEnum repetitionLockType = ExtensibleDao.getCommonExtLockType("Operation",
						metadata.getModelType(), operation.getOperationType(), "repetition");
				this.getModel().setValue("extexplain2", repetitionLockType.toString(), i);
				ExtLockTypeEnum parameterLockType = ExtensibleDao.getCommonExtLockType("Operation",
						metadata.getModelType(), operation.getOperationType(), "parameter");
				this.getModel().setValue("combofield4", parameterLockType.toString(), i);
				i++;
			}
		}
		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_BUSINESS_OPERATION);
	}

	/**
	 * Returns the root entity's operations; for devType "2", those whose ids also exist in the
	 * parent entity are removed. A null or empty list gives an immutable empty list.
	 */
	private List<Operation> getOperationList(EntityMetadata entityMetadata) {
		List<Operation> operations = entityMetadata.getRootEntity().getOperations();
		if (operations == null || operations.isEmpty()) {
			return Collections.emptyList();
		}
		if ("2".equals(entityMetadata.getDevType())) {
			EntityMetadata oriMeta = (EntityMetadata) MetadataDao.readMeta(entityMetadata.getParentId(), MetaCategory.Entity);
			List<Operation> oriOperations = oriMeta.getRootEntity().getOperations();
			if (oriOperations != null && !oriOperations.isEmpty()) {
				Set<String> oriOpIds = new HashSet<>(10);
				oriOpIds.addAll(oriOperations.stream().map(AbstractElement::getId).collect(Collectors.toSet()));
				operations.removeIf(r -> oriOpIds.contains(r.getId()));
			}
		}
		return operations;
	}

	/**
	 * Runs while the grid is packaged for the client: for the operation column, every item in the
	 * row is visible exactly when validation or serverservice is defaults. Other columns, and rows
	 * without data, are left as they are.
	 */
	private void businessOperationEntryPackageData(PackageDataEvent e) {
		Object source = e.getSource();
		if (!(source instanceof OperationColumn)) {
			return;
		}

		OperationColumn operationColumn = (OperationColumn) source;
		if (OPERATION_COLUMN_AP.equals(operationColumn.getKey())) {
			List<OperationColItem> opItems = (List<OperationColItem>) e.getFormatValue();
			DynamicObject rowData = e.getRowData();
			if (opItems == null || rowData == null) {
				return;
			}

			String validationLockType = rowData.getString("validation");
			String serverServiceLockType = rowData.getString("serverservice");
			opItems.forEach(opItem -> opItem.setVisible(ExtLockTypeEnum.defaults.name().equals(validationLockType)
					|| ExtLockTypeEnum.defaults.name().equals(serverServiceLockType)));
		}
	}

	/**
	 * 加载业务操作的操作插件分录
	 */
	private void loadOperationPlugin() {
		// Adds one row per plugin for every operation that has plugins. The map key is the name,
		// key and id joined by commas and split back here; for example, Save,save,123 gives the
		// reference Save(save) and operationid2 123. Row order follows HashMap iteration, not
		// operation order.
		Map<String, List<Plugin>> plugins = getOperationPlugins();
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_OPERATION_PLUGINS);
		if (plugins.size() > 0) {
			int i = 0;
			for (Map.Entry<String, List<Plugin>> entry : plugins.entrySet()) {
				List<Plugin> pluginList = entry.getValue();
				for (Plugin plugin : pluginList) {
					this.getModel().createNewEntryRow(ENTRY_ENTITY_OPERATION_PLUGINS);
					String[] key = entry.getKey().split(",");
					this.getModel().setValue("reference", key[0] + "(" + key[1] + ")", i);
					this.getModel().setValue("pluginname",
							plugin.getClassName().substring(plugin.getClassName().lastIndexOf(".") + 1), i);
					this.getModel().setValue("pluginclass", plugin.getClassName(), i);
					this.getModel().setValue("operationid2", key[2], i);
					i++;
				}
			}
		}

		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_OPERATION_PLUGINS);
	}

	/**
	 * 加载页面规则
	 * 
	 * @param layoutId
	 */
	private void loadPageRule(String layoutId) {
		// In list mode, rules come from the bill's list metadata; if it has none, the method
		// returns and the grid is left unchanged.
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
		boolean listConfig = isListConfig();
		FormMetadata metadata = formMetadata;
		if (listConfig) {
			FormAp rootAp = formMetadata.getRootAp();
			if (rootAp instanceof BillFormAp) {
				metadata = ((BillFormAp) rootAp).getListMeta();
			}
			if (metadata == null) {
				return;
			}
		}
		this.loadPageRule(formMetadata, metadata, layoutId, listConfig);
	}

	/**
	 * Fills the page rule grid. Locks are looked up under the layout id, except that the entity's
	 * own form id maps to mainEntity_pkId, matching isExtendPageRuleChanged. When the layout is
	 * mainEntity_pkId itself, the rules are reread from the entity's form or its list. Rules come
	 * from entry, list grid and card controls plus the root control, minus those of the parent
	 * form for devType "2". No rules clears the grid.
	 */
	private void loadPageRule(FormMetadata formMetadata, FormMetadata metadata, String layoutId, boolean isList) {
		List<Item> lockPageRules = new ArrayList<>(10);
		String lockPageRuleCache = this.getLockPageRulesCache();
		String cache = this.getPageCache().get(lockPageRuleCache);
		if (cache != null) {
			lockPageRules = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		String mainEntityPkId = this.getPageCache().get("mainEntity_pkId");
		if (layoutId.equals(mainEntityPkId)) {
			metadata = (FormMetadata) MetadataDao.readMeta(entityId, MetaCategory.Form);
			if (isList) {
				metadata = this.getListMeta(metadata);
				if (metadata == null) {
					this.getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
					this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
					return;
				}
			}
		} else if (layoutId.equals(entityId)) {
			layoutId = mainEntityPkId;
		}
		List<ControlAp<?>> formItems = metadata.getItems();
		List<BizRule> rules = new ArrayList<>(10);
		for (ControlAp<?> formItem : formItems) {
			if (formItem instanceof EntryAp) {
				rules.addAll(((EntryAp) formItem).getRules());
			} else if (formItem instanceof ListGridViewAp) {
				rules.addAll(((ListGridViewAp) formItem).getClientRules());
			} else if (formItem instanceof CardEntryRowAp) {
				rules.addAll(((CardEntryRowAp) formItem).getClientRules());
			} else if (formItem instanceof CardRowPanelAp) {
				rules.addAll(((CardRowPanelAp) formItem).getClientRules());
			}
		}
		// 获取主表规则
		List<FormRule> rootFormRules = metadata.getRootAp().getRules();
		rules.addAll(rootFormRules);
		if (rules.isEmpty()) {
			this.getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
			this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
			return;
		}

		if ("2".equals(formMetadata.getDevType())) { // 个性化版需要去掉上个版本的规则
			FormMetadata oriMeta = isList ? this.getListMeta(formMetadata.getParentId())
					: (FormMetadata) MetadataDao.readMeta(formMetadata.getParentId(), MetaCategory.Form);
			if (oriMeta != null) {
				List<ControlAp<?>> oriItems = oriMeta.getItems();
				List<BizRule> oriRules = new ArrayList<>(10);
				for (ControlAp<?> formItem : oriItems) {
					if (formItem instanceof EntryAp) {
						oriRules.addAll(((EntryAp) formItem).getRules());
					} else if (formItem instanceof ListGridViewAp) {
						oriRules.addAll(((ListGridViewAp) formItem).getClientRules());
					} else if (formItem instanceof CardEntryRowAp) {
						oriRules.addAll(((CardEntryRowAp) formItem).getClientRules());
					} else if (formItem instanceof CardRowPanelAp) {
						oriRules.addAll(((CardRowPanelAp) formItem).getClientRules());
					}
				}
				oriRules.addAll(oriMeta.getRootAp().getRules());
				if (!oriRules.isEmpty()) {
					Set<String> oriRuleIds = oriRules.stream().map(BizRule::getId).collect(Collectors.toSet());
					rules.removeIf(r -> oriRuleIds.contains(r.getId()));
				}
			}
		}

		if (rules.isEmpty()) {
			this.getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
			this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);
			return;
		}

		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_PAGE_RULES);
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY_PAGE_RULES, rules.size());
		int i = 0;
		String controlType = EXT_LOCK_TYPE_DEFAULTS;
		for (BizRule rule : rules) {
			this.getModel().setValue("conditiondesc2", rule.getPreDescription(), i);
			this.getModel().setValue("ruledesc2", rule.getDescription() == null ? "" : rule.getDescription().toString(),
					i);
			this.getModel().setValue("rulestate2", rule.isEnabled() ? "true" : "false", i);
			this.getModel().setValue("ruleid2", rule.getId(), i);
			this.getModel().setValue("rulecondition2", rule.getPreCondition(), i);
			if (lockPageRules != null && !lockPageRules.isEmpty()) {
				for (Item item : lockPageRules) {
					// If no Item has this layout id, every rule shows defaults.
					if (layoutId.equals(item.getId())) {
						controlType = item.getPropExtLockType(rule.getId());
					}
				}
			}
			this.getModel().setValue("extcontrolrule3", controlType, i);
			i++;
		}
		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_PAGE_RULES);

	}

	/**
	 * 根据配置类型，获取页面规则的缓存key
	 * 
	 * @return
	 */
	private String getLockPageRulesCache() {
		// List mode and form mode never share page rule caches; save writes the form key into the
		// form metadata and saveListExtensible writes the list key into the list metadata.
		return this.isListConfig() ? LIST_LOCK_PAGE_RULES_CACHE : LOCK_PAGE_RULES_CACHE;
	}

	/**
	 * 根据配置类型，获取字段扩展的缓存key
	 * 
	 * @return
	 */
	private String getFieldExtensibleListCache() {
		// Both field grids go through this key, so in list mode field locks are stored as list
		// overrides.
		return this.isListConfig() ? LIST_FIELD_EXTENSIBLE_LIST_CACHE : FIELD_EXTENSIBLE_LIST_CACHE;
	}

	/**
	 * 加载插件管理
	 * 
	 * @param layoutId
	 */
	private void loadPluginManage(String layoutId) {
		// Lists the form plugins of the layout root. A plugin with an fpk is looked up as a
		// script, and its script name replaces the class-derived name when that value is an
		// OrmLocaleValue. With no plugins it returns early and leaves the grid as it was.
		FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(layoutId, MetaCategory.Form);
		List<Plugin> plugins = metadata.getRootAp().getPlugins();
		if (plugins.isEmpty()) {
			return;
		}
		this.getModel().beginInit();
		this.getModel().deleteEntryData(ENTRY_ENTITY_PLUGINS);
		int i = 0;
		for (Plugin plugin : plugins) {
			this.getModel().createNewEntryRow(ENTRY_ENTITY_PLUGINS);
			String pluginClassName = plugin.getClassName();
			String name = pluginClassName.substring(pluginClassName.lastIndexOf(".") + 1);

			String pk = plugin.getFpk();
			if (StringUtils.isNotBlank(pk)) {
				DynamicObject sourceJsPlugin = BusinessDataServiceHelper.loadSingleFromCache(pk, "ide_pluginscript");
				if (sourceJsPlugin != null) {
					Object o = sourceJsPlugin.get("txt_scriptname");
					if (o instanceof OrmLocaleValue) {
						name = o.toString();
					}
				}
			}
			this.getModel().setValue("pluginname2", name, i);
			this.getModel().setValue("pluginclass2", plugin.getClassName(), i);
			i++;
		}
		this.getModel().endInit();
		this.getView().updateView(ENTRY_ENTITY_PLUGINS);
	}

	private Map<String, List<Plugin>> getOperationPlugins() {
		// Maps the name, key and id of each operation that has plugins to its plugin list;
		// operations without plugins are left out.
		String id = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		EntityMetadata metadata = (EntityMetadata) MetadataDao.readMeta(id, MetaCategory.Entity);
		Map<String, List<Plugin>> pluginMap = new HashMap<>(16);
		List<Operation> operations = metadata.getRootEntity().getOperations();

		if (operations == null || operations.isEmpty()) {
			return pluginMap;
		}

		for (Operation op : operations) {
			List<Plugin> pluginList = op.getPlugins();
			if (pluginList.size() > 0) {
				String name = op.getName().toString();
				String key = op.getKey();
				String operationId = op.getId();
				pluginMap.put(name + "," + key + "," + operationId, pluginList);
			}
		}
		return pluginMap;
	}

	@Override
	public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
			Map<String, Object> entityMeta) {
		// This overload contributes nothing and returns null; the four-argument one below does the
		// merging.
		return null;
	}

	@Override
	public Map<String, Object> mergeModel(IDataModel subModel, Map<String, Object> mainEntityContext,
			Map<String, Object> entityMeta, Map<String, Object> formMeta) {
		// Writes all cached overrides and switches into the given metadata maps and returns an
		// empty result map.
		Map<String, Object> result = new HashMap<>(16);
		this.save(entityMeta, formMeta);
		return result;
	}

	@Override
	public boolean entityMetadataChanged() {
		// 初始化基本信息
		this.initBasicInformation();
		// 初始化字段
		this.initFieldTab();
		// 加载业务操作
		this.loadBusinessOperation();
		// 加载业务规则
		this.loadBusinessRule();
		// 加载操作插件
		this.loadOperationPlugin();

		// Reloads the header, entity tree, operations, rules and operation plugins, then reports a
		// change by returning true.
		return true;
	}

	@Override
	public void search(SearchEnterEvent evt) {
		// searchap1 searches the layout tree; any other key searches the entity tree.
		String treeKey = TREE_VIEW;
		Search search = (Search) evt.getSource();
		if (SEARCH_AP_1.equals(search.getKey())) {
			treeKey = TREE_VIEW_1;
		}
		// 筛选信息的字符串
		String searchText = evt.getText();
		this.doSearch(searchText, treeKey);
	}

	/***
	 * 按名称搜索树节点，重复搜索相同文本时依次定位下一个匹配节点
	 * 
	 * @param searchText
	 */
	private void doSearch(String searchText, String treeKey) {
		// Searches the cached tree, whichever was built last, by text. A new text collects the
		// matching nodes (the root excluded), focuses the first, and caches the text, the list and
		// a next index of 1. Repeating the text steps through the cached list and wraps around:
		// with 3 matches it shows m0, m1, m2, then m0 again. Both search boxes share these
		// entries.
		String treeNode_cache = getPageCache().get("treeNode_cache");
		TreeNode root = SerializationUtils.fromJsonString(treeNode_cache, TreeNode.class);
		TreeView treeView = this.getView().getControl(treeKey);
		String searchTextFormCache = getPageCache().get("searchText");
		String searchTextTimeString = getPageCache().get("searchText_time");
		int searchTextTime = 1;
		if (StringUtils.isNotBlank(searchTextTimeString)) {
			searchTextTime = Integer.parseInt(searchTextTimeString);
		}

		List<TreeNode> allNode = new ArrayList<>();
		this.iteratorNode(root, allNode);
		if (searchText.equals(searchTextFormCache)) {
			String searchDataString = getPageCache().get("searchData");
			List<TreeNode> listFormCache = null;
			if (searchDataString != null) {
				listFormCache = SerializationUtils.fromJsonStringToList(searchDataString, TreeNode.class);
				if (!listFormCache.isEmpty()) {
					if (listFormCache.size() > searchTextTime) {
						TreeNode focusNode = listFormCache.get(searchTextTime);
						treeView.focusNode(focusNode);
						this.treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));
						treeView.expand(focusNode.getParentid());
						getPageCache().put("searchText_time", String.valueOf(searchTextTime + 1));
					} else {
						TreeNode focusNode = listFormCache.get(0);
						treeView.focusNode(focusNode);
						this.treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));
						treeView.expand(focusNode.getParentid());
						getPageCache().put("searchText_time", "1");
					}
				}
			}
		} else {
			List<TreeNode> list = new ArrayList<>();
			for (TreeNode node : allNode) {
				if (node.getText().contains(searchText)) {
					list.add(node);
				}
			}
			// No match shows a tip and leaves the cached search state as it was.
			if (list.isEmpty()) {
				this.getView().showTipNotification(String.format(
						ResManager.loadKDString("不存在与“%s”的相关数据。", "BusinessObjExtensiblePlugin_1", BOS_DEVPORTAL_NEW_PLUGIN),
						searchText));
			} else {
				TreeNode focusNode = list.get(0);
				treeView.focusNode(focusNode);
				this.treeNodeClick(new TreeNodeEvent(focusNode, focusNode.getParentid(), focusNode.getId()));
				treeView.expand(focusNode.getParentid());
				getPageCache().put("searchText", searchText);
				getPageCache().put("searchText_time", "1");
				getPageCache().put("searchData", SerializationUtils.toJsonString(list));
			}
		}
	}

	/**
	 * Appends all of a node's children before descending, so a root with children B and D, where B
	 * holds C, gives B, D, C; the root itself is never added.
	 */
	private void iteratorNode(TreeNode root, List<TreeNode> allNode) {
		if (root == null) {
			return;
		}
		List<TreeNode> children = root.getChildren();
		if (children != null) {
			allNode.addAll(children);
			for (TreeNode node : children) {
				this.iteratorNode(node, allNode);
			}
		}
	}

	/***
	 * 批量设置扩展控制，或打开操作的自定义控制界面
	 * 
	 * @param e
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		// Two kinds of operation arrive here. donothing, donothing1 and genericext copy the lock
		// type of the clicked row to that row and every filtered row after it, in the entity
		// field, layout field or generic extension grid. customcontrol opens the custom control
		// dialog for the focused operation.
		String entryKey = ENTRY_ENTITY_FIELD;
		String controlKey = ENTRY_EXT_CONTROL_FIELD;
		if ("donothing1".equals(e.getOperateKey())) {
			entryKey = ENTRY_ENTITY_FIELD_1;
			controlKey = ENTRY_EXT_CONTROL_FIELD_1;
		} else if (GENERIC_EXT.equalsIgnoreCase(e.getOperateKey())) {
			entryKey = ENTRY_ENTITY_GENERIC_EXT;
			controlKey = GENERIC_EXT_CONTROL;
		}
		// genericext also matched GENERIC_EXT, case-insensitively, above, which switched the
		// target grid.
		if ("donothing".equals(e.getOperateKey()) || "donothing1".equals(e.getOperateKey())
				|| "genericext".equals(e.getOperateKey())) {
			// 将当前行及其后的过滤行设置为当前行的控制状态
			DynamicObjectCollection objects = this.getModel().getEntryEntity(entryKey);

			int filterEntryRowCount = this.getModel().getFilterEntryRowCount(entryKey);
			// Only rows passing the grid's current filter are changed; Seq is one-based, so Seq
			// minus one is the row index.
			DynamicObject[] filterEntryRows = this.getModel().getFilterEntryRows(entryKey, 0, filterEntryRowCount);

			// currentRow comes from entryRowClick and is cleared when the entity field grid
			// rebinds; one entry serves all grids.
			String rowObj = getPageCache().get("currentRow");
			if (StringUtils.isNotBlank(rowObj)) {
				// Example: current row 2 holding unlock, with filtered rows Seq 1 to 5, sets rows
				// 2, 3 and 4 to unlock. Unlike in the loaders, these setValue calls are not
				// wrapped in beginInit.
				int row = Integer.parseInt(rowObj);
				String controlType = objects.get(row).getString(controlKey);
				for (DynamicObject obj : filterEntryRows) {
					int objRow = ((int) obj.get("Seq")) - 1;
					if (objRow >= row) {
						this.getModel().setValue(controlKey, controlType, objRow);
					}
				}
			} else {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择一行数据。", "BusinessObjExtensiblePlugin_2", BOS_DEVPORTAL_NEW_PLUGIN));
			}
		} else if (CUSTOM_CONTROL_OP.equals(e.getOperateKey())) {
			// 弹出界面，自定义控制
			EntryGrid businessOperationEntry = this.getControl(ENTRY_ENTITY_BUSINESS_OPERATION);
			int focusRow = businessOperationEntry.getEntryState().getFocusRow();
			// Here the focused row, not currentRow, identifies the operation.
			DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(ENTRY_ENTITY_BUSINESS_OPERATION, focusRow);
			if (entryRowEntity == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择一行数据。", "BusinessObjExtensiblePlugin_2", BOS_DEVPORTAL_NEW_PLUGIN));
				return;
			}
			String opId = entryRowEntity.getString("operationid");
			String entityId = (String) this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);

			// The modal dialog receives the operation and entity ids and reports back through
			// closedCallBack.
			FormShowParameter fsp = new FormShowParameter();
			fsp.setFormId("devpn_opcontroldetail");
			fsp.getOpenStyle().setShowType(ShowType.Modal);
			fsp.setCustomParam("opId", opId);
			fsp.setCustomParam("entityId", entityId);
			fsp.setCloseCallBack(new CloseCallBack(this, CUSTOM_CONTROL_OP_CLOSECALLBACK));
			this.getView().showForm(fsp);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Applies the dialog's result: validation and serverservice maps of child id to lock type
		// name. Each entry is passed to appendExtLockForOperation for the returned operation id,
		// and then the operation cache is rewritten. Other callbacks, or a null result, are
		// ignored.
		String actionId = closedCallBackEvent.getActionId();

		if (CUSTOM_CONTROL_OP_CLOSECALLBACK.equals(actionId) && closedCallBackEvent.getReturnData() != null) {
			// 保存自定义控制返回的校验和服务扩展控制信息
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			Map<String, String> validationMap = (Map<String, String>) returnData.get("validation");
			Map<String, String> serverServiceMap = (Map<String, String>) returnData.get("serverservice");
			String opId = (String) returnData.get("opId");
			String cache = this.getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
			List<Item> items = new ArrayList<>();
			if (StringUtils.isNotBlank(cache)) {
				items = SerializationUtils.fromJsonStringToList(cache, Item.class);
			}
			if (validationMap != null && !validationMap.isEmpty()) {
				for (Map.Entry<String, String> validationEntry : validationMap.entrySet()) {
					appendExtLockForOperation(items, validationEntry.getKey(), validationEntry.getValue(),
							opId);
				}
			}
			if (serverServiceMap != null && !serverServiceMap.isEmpty()) {
				for (Map.Entry<String, String> serverEntry : serverServiceMap.entrySet()) {
					appendExtLockForOperation(items, serverEntry.getKey(), serverEntry.getValue(),
							opId);
				}
			}
			this.getPageCache().put(LOCK_OPERATION_RELATED_CACHE, SerializationUtils.toJsonString(items));
		}
	}

	/**
	 * Applies one child lock from the dialog. Only unlock is stored, added or updated as a Prop
	 * under the operation's Item; any other value removes the Prop and drops the Item once it is
	 * empty. Example: op1 holding v1=unlock, with the dialog returning v1=lock, loses v1 and,
	 * since that was its only Prop, op1 goes too. An empty list or a missing Item grows only on
	 * unlock.
	 */
	private void appendExtLockForOperation(List<Item> items, String propId, String lockType, String opnId) {
		Prop prop = new Prop();
		prop.setId(propId);
		prop.setLockType(ExtLockTypeEnum.valueOf(lockType));
		List<Prop> props = new ArrayList<>(10);
		Item item = new Item();
		// 如果列表中数据为空
		if (items.isEmpty()) {
			if (ExtLockTypeEnum.unlock == prop.getLockType()) {
				props.add(prop);
				item.setId(opnId);
				item.setProps(props);
				items.add(item);
			}
			return;
		}
		// 列表中数据不为空，获取主键id对应的附属属性
		for (Item i : items) {
			if (opnId.equals(i.getId())) {
				props = i.getProps();
				break;
			}
		}
		// 未获取到属性时，解锁状态下新增操作项
		if (props == null || props.isEmpty()) {
			if (props == null) {
				props = new ArrayList<>(10);
			}
			if (ExtLockTypeEnum.unlock == prop.getLockType()) {
				props.add(prop);
				item.setId(opnId);
				item.setProps(props);
				items.add(item);
			}
			return;
		}
		// 从缓存中取出的property不为空，进行更新或添加新的属性信息
		if (ExtLockTypeEnum.unlock.name().equals(lockType)) { // 添加或更新子属性信息
			// 统一标识，判断在列表中是否已有数据，如果有则更新值，如果没有则添加进列表
			boolean isUpdate = false;
			for (Prop p : props) {
				if (prop.getId().equals(p.getId())) {
					p.setLockType(prop.getLockType());
					isUpdate = true;
				}
			}
			if (!isUpdate) {
				props.add(prop);
			}
		} else { // 移除操作
			props.removeIf(p -> p.getId().equals(propId));
			// 移除后判断props是否为空，为空则移除操作
			if (props.isEmpty()) {
				items.removeIf(i -> i.getId().equals(opnId));
			}
		}
	}

	@Override
	public void entryRowClick(RowClickEvent evt) {
		// Remembers the clicked row index for batch setting; one entry serves every grid that
		// registered this listener.
		int row = evt.getRow();
		getPageCache().put("currentRow", String.valueOf(row));
	}

	@Override
	public void entryGridBindData(EntryGridBindDataEvent e) {
		// Only the entity field grid registered this listener, so only a rebind there forgets the
		// row.
		getPageCache().remove("currentRow");
	}

	/**
	 * 获取业务对象的领域模型信息
	 * 
	 * @return 根据不同类型获取
	 */
	private Map<String, Object> getExtControlDomainModel() {
		// Parses the extension control domain model for the current model type (the list model in
		// list mode) into a map whose Categories list feeds getPropertyByField.
		DesignMetadataServiceImpl dms = new DesignMetadataServiceImpl();
		String modelType = getModelType();
		String entityCache = dms.getDomainModelExt(modelType);
		@SuppressWarnings("unchecked")
		Map<String, Object> entity = (Map<String, Object>) SerializationUtils.fromJsonString(entityCache, Map.class);
		return entity;
	}

	/**
	 * 判断是否是列表配置
	 *
	 * @return
	 */
	private boolean isListConfig() {
		// List mode requires both the type switch set to list and the business type set to layout;
		// entity mode is never list mode.
		String type = (String) this.getModel().getValue(TYPE);
		String businessType = (String) this.getModel().getValue(KEY_BUSINESS_TYPE);
		return LIST.equals(type) && "layout".equals(businessType);
	}

	/**
	 * 获取模型类型，如果是列表配置，用列表模型类型来控制。
	 * 
	 * @return
	 */
	private String getModelType() {
		// The list card model type replaces the header model type only in list mode, so that
		// property definitions match list controls.
		return this.isListConfig() ? "BillListCardViewModel" : (String) this.getModel().getValue(KEY_MODEL_TYPE);
	}

	// 旧设计器入口从参数反序列化元数据
	@Override
	protected EntityMetadata getEntityMetadata() {
		// For the oldDesigner entrance, entity metadata is rebuilt from the entitymeta map passed
		// by the caller, using the given model type. Only code that calls this method sees it; the
		// tree builders and loaders that use MetadataDao.readMeta read stored metadata.
		Object param = getView().getFormShowParameter().getCustomParam(ENTRANCE);
		if (param != null && "oldDesigner".equals(param.toString())) {
			String modelType = (String) getView().getFormShowParameter().getCustomParam("modelType");
			Map<String, Object> entitymeta = (Map<String, Object>) getView().getFormShowParameter()
					.getCustomParam("entitymeta");
			MetadataSerializer serializer = new MetadataSerializer(modelType);
			return (EntityMetadata) serializer.deserializeFromMap(entitymeta, null);
		}
		return super.getEntityMetadata();
	}

	@Override
	protected FormMetadata getFormMetadata() {
		// Form counterpart of getEntityMetadata, built from the formmeta parameter.
		Object param = getView().getFormShowParameter().getCustomParam(ENTRANCE);
		if (param != null && "oldDesigner".equals(param.toString())) {
			String modelType = (String) getView().getFormShowParameter().getCustomParam("modelType");
			Map<String, Object> formmeta = (Map<String, Object>) getView().getFormShowParameter()
					.getCustomParam("formmeta");
			MetadataSerializer serializer = new MetadataSerializer(modelType);
			return (FormMetadata) serializer.deserializeFromMap(formmeta, null);
		}
		return super.getFormMetadata();
	}

	@Override
	public void click(EventObject evt) {
		// Only ok is handled: save updates the caller's metadata maps, which are handed back with
		// the model type before the view closes.
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if ("ok".equals(key)) {
			Map<String, Object> formMeta = (Map<String, Object>) getView().getFormShowParameter()
					.getCustomParam("formmeta");
			Map<String, Object> entityMeta = (Map<String, Object>) getView().getFormShowParameter()
					.getCustomParam("entitymeta");
			String modelType = (String) getView().getFormShowParameter().getCustomParam("modelType");
			save(entityMeta, formMeta);
			Map<String, Object> data = new HashMap<>(2);
			data.put("entityMeta", entityMeta);
			data.put("formMeta", formMeta);
			data.put("modelType", modelType);
			getView().returnDataToParent(data);
			getView().close();
		}
	}

	private void save(Map<String, Object> entityMeta, Map<String, Object> formMeta) {
		// Turns every cache into ExtElements. Entity metadata gets Field, BizRule, Operation,
		// OtherConfig and GenericExt elements, in that order; form metadata gets the form page
		// rules; list metadata is handled by saveListExtensible. An empty set is written as null,
		// replacing any earlier elements. The JSON round trip turns the element objects into plain
		// lists and maps like the rest of the metadata maps.
		String cache = this.getPageCache().get(FIELD_EXTENSIBLE_LIST_CACHE);
		List<Item> fieldExtensibleList = new ArrayList<>(10);
		if (cache != null) {
			fieldExtensibleList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		cache = this.getPageCache().get(LOCK_BUSINESS_RULES_CACHE);
		List<Item> lockBusRules = new ArrayList<>(10);
		if (cache != null) {
			lockBusRules = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		cache = this.getPageCache().get(LOCK_PAGE_RULES_CACHE);
		List<Item> lockPageRules = new ArrayList<>(10);
		if (cache != null) {
			lockPageRules = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		cache = this.getPageCache().get(LOCK_OPERATION_RELATED_CACHE);
		List<Item> lockOpnList = new ArrayList<>(10);
		if (cache != null) {
			lockOpnList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}
		cache = this.getPageCache().get(LOCK_OTHER_CONFIG_CACHE);
		List<Item> lockOtherList = new ArrayList<>(10);
		if (cache != null) {
			lockOtherList = SerializationUtils.fromJsonStringToList(cache, Item.class);
		}

		String genericExt = this.getPageCache().get(GENERIC_EXTENSION_LIST_CACHE);
		List<Item> genericExtList = new ArrayList<>(10);
		// The generic extension cache counts only when it is not blank, while the other caches
		// only need to exist.
		if (StringUtils.isNotBlank(genericExt)) {
			genericExtList = SerializationUtils.fromJsonStringToList(genericExt, Item.class);
		}

		List<ExtElement> bizExtElements = new ArrayList<>(10);
		if (!fieldExtensibleList.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("Field");
			extElement.setItems(fieldExtensibleList);
			bizExtElements.add(extElement);
		}
		if (!lockBusRules.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("BizRule");
			extElement.setItems(lockBusRules);
			bizExtElements.add(extElement);
		}
		if (!lockOpnList.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("Operation");
			extElement.setItems(lockOpnList);
			bizExtElements.add(extElement);
		}
		if (!lockOtherList.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("OtherConfig");
			extElement.setItems(lockOtherList);
			bizExtElements.add(extElement);
		}
		if (!genericExtList.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType(GENERIC_EXT);
			extElement.setItems(genericExtList);
			bizExtElements.add(extElement);
		}
		if (!bizExtElements.isEmpty()) {
			entityMeta.put("ExtElements",
					SerializationUtils.fromJsonString(SerializationUtils.toJsonString(bizExtElements), List.class));
		} else {
			entityMeta.put("ExtElements", null);
		}
		List<ExtElement> formExtElements = new ArrayList<>(10);
		if (!lockPageRules.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("FormRule");
			extElement.setItems(lockPageRules);
			formExtElements.add(extElement);
		}
		if (!formExtElements.isEmpty()) {
			formMeta.put("ExtElements",
					SerializationUtils.fromJsonString(SerializationUtils.toJsonString(formExtElements), List.class));
		} else {
			formMeta.put("ExtElements", null);
		}

		// 保存列表扩展控制信息
		this.saveListExtensible(formMeta);

		// 保存是否启用全局控制扩展的配置
		boolean enableGlobalExtLimits = (boolean) this.getModel().getValue(ENABLE_GLOBAL_EXT_LIMITS);
		// EnableGlobalExtLimits is written only as true, otherwise null; the two register switches
		// are written only as false, otherwise null. Both maps get the same value.
		entityMeta.put("EnableGlobalExtLimits", enableGlobalExtLimits ? true : null);
		formMeta.put("EnableGlobalExtLimits", enableGlobalExtLimits ? true : null);

		// 保存是否注册默认表单插件
		boolean registerFormPlugin = (boolean) this.getModel().getValue(REGISTER_FORM_PLUGIN);
		entityMeta.put("RegisterFormPlugin", registerFormPlugin ? null : false);
		formMeta.put("RegisterFormPlugin", registerFormPlugin ? null : false);

		// 保存是否注册默认操作插件
		boolean registerOpPlugin = (boolean) this.getModel().getValue(REGISTER_OP_PLUGIN);
		entityMeta.put("RegisterOpPlugin", registerOpPlugin ? null : false);
		formMeta.put("RegisterOpPlugin", registerOpPlugin ? null : false);
	}

	private void saveListExtensible(Map<String, Object> formMeta) {
		// Writes the list page rule and list field overrides into the ListMeta map of the form's
		// first item, which must be the root control. A form without ListMeta is skipped; when
		// there are no overrides, null is written.
		String listRule = this.getPageCache().get(LIST_LOCK_PAGE_RULES_CACHE);
		List<Item> listLockPageRules = new ArrayList<>(10);
		if (listRule != null) {
			listLockPageRules = SerializationUtils.fromJsonStringToList(listRule, Item.class);
		}
		String listField = this.getPageCache().get(LIST_FIELD_EXTENSIBLE_LIST_CACHE);
		List<Item> listFieldExtensible = new ArrayList<>(10);
		if (listField != null) {
			listFieldExtensible = SerializationUtils.fromJsonStringToList(listField, Item.class);
		}
		List<ExtElement> formExtElements = new ArrayList<>(10);
		if (!listLockPageRules.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("FormRule");
			extElement.setItems(listLockPageRules);
			formExtElements.add(extElement);
		}

		if (!listFieldExtensible.isEmpty()) {
			ExtElement extElement = new ExtElement();
			extElement.setType("Field");
			extElement.setItems(listFieldExtensible);
			formExtElements.add(extElement);
		}
		@SuppressWarnings("unchecked")
		List<Object> items = (List<Object>) formMeta.get("Items");
		@SuppressWarnings("unchecked")
		Map<String, Object> rootMap = (Map<String, Object>) items.get(0);
		@SuppressWarnings("unchecked")
		Map<String, Object> listMeta = (Map<String, Object>) rootMap.get("ListMeta");
		// 没有列表元数据的表单无需保存列表扩展
		if (listMeta == null) {
			return;
		}
		if (!formExtElements.isEmpty()) {
			listMeta.put("ExtElements",
					SerializationUtils.fromJsonString(SerializationUtils.toJsonString(formExtElements), List.class));
		} else {
			listMeta.put("ExtElements", null);
		}
	}
}
