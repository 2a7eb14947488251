// Stand-in of the host platform: an open form: its model, controls and plug-ins; it records what the user would see.
package kd.bos.form.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.form.control.Listbox;
import kd.bos.form.BindingContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FormDesigner;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.mvc.SessionManager;
import kd.bos.portal.plugin.BizAppHomePlugin;

public class FormView implements IFormView {
	private final FormShowParameter parameter;
	private final FormView parent;
	private final JSONObject viewFile;
	private final DataModel model;
	private final Map<String, Control> controls = new LinkedHashMap<>();
	/** Grid key -> its operation columns -> their item keys. */
	private final Map<String, Map<String, List<String>>> opColumns = new HashMap<>();
	private final List<AbstractFormPlugin> plugins = new ArrayList<>();
	private final Map<String, String> cache = new LinkedHashMap<>();
	private final ClientViewProxy proxy = new ClientViewProxy(this);
	private final List<String> log = new ArrayList<>();
	private final List<FormShowParameter> shown = new ArrayList<>();
	private final List<FormView> children = new ArrayList<>();
	private final Map<String, String> confirms = new LinkedHashMap<>();
	private final Map<String, Boolean> visible = new HashMap<>();
	private final Map<String, Boolean> enable = new HashMap<>();
	private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
	private final List<ControlAp<?>> aps = new ArrayList<>();
	private final FormMetadata formMetadata = new FormMetadata();
	private Object returnData;
	private boolean closed;
	private boolean bound;
	private String f7Field;
	private int f7Row;

	FormView(FormShowParameter parameter, FormView parent) {
		this.parameter = parameter;
		this.parent = parent;
		this.viewFile = FormMetadataCache.getViewFile(parameter.getFormId());
		this.model = new DataModel(this, viewFile);
	}

	/** Builds the controls and plug-ins of the view file and runs the opening events. */
	void start() {
		if (viewFile == null) {
			return;
		}
		JSONObject cs = viewFile.getJSONObject("controls") == null ? new JSONObject() : viewFile.getJSONObject("controls");
		for (DataModel.Field f : model.fields.values()) {
			String t = f.type();
			addControl(f.key(), cs.containsKey(f.key()) ? cs.get(f.key()) : f.meta() != null ? f.meta().buildServerEditor()
					: "text".equals(t) ? TextEdit.class.getName() : "basedata".equals(t) ? BasedataEdit.class.getName()
					: "combo".equals(t) ? ComboEdit.class.getName() : t.contains(".") ? t : FieldEdit.class.getName(), f.key());
		}
		JSONObject ens = viewFile.getJSONObject("entries");
		for (String e : model.entries.keySet()) {
			addControl(e, cs.containsKey(e) ? cs.get(e) : "entrygrid", null);
			JSONObject cols = ens.getJSONObject(e).getJSONObject("controls");
			for (String k : cols == null ? List.<String>of() : cols.keySet()) {
				Control c = addControl(k, cols.get(k), null);
				if (c instanceof OperationColumn) {
					JSONArray items = cols.get(k) instanceof JSONObject ? cols.getJSONObject(k).getJSONArray("items") : null;
					opColumns.computeIfAbsent(e, x -> new LinkedHashMap<>()).put(k,
							items == null ? List.of() : items.toJavaList(String.class));
				}
			}
		}
		for (String k : cs.keySet()) {
			if (!controls.containsKey(k)) {
				addControl(k, cs.get(k), null);
			}
		}
		buildFormMetadata();
		for (Object name : viewFile.getJSONArray("plugins") == null ? List.of() : viewFile.getJSONArray("plugins")) {
			AbstractFormPlugin p = (AbstractFormPlugin) newInstance(name.toString());
			p.setView(this);
			plugins.add(p);
		}
		plugins(AbstractFormPlugin::initialize);
		plugins(p -> p.registerListener(new EventObject(this)));
		plugins(p -> p.afterCreateNewData(new EventObject(model)));
		bound = true;
		for (String k : controls.keySet()) {
			bind(k);
		}
		plugins(p -> p.afterBindData(new EventObject(this)));
	}

	private Control addControl(String key, Object spec, String fieldKey) {
		String type = spec instanceof JSONObject ? ((JSONObject) spec).getString("type") : String.valueOf(spec);
		if (!(spec instanceof Control) && isAp(type)) {
			JSONObject props = new JSONObject(new LinkedHashMap<>((JSONObject) spec));
			props.remove("type");
			ControlAp<?> ap = (ControlAp<?>) props.toJavaObject(classOf(type));
			ap.setKey(key);
			ap.setId(key);
			ap.setName(new LocaleString(props.getString("caption") != null ? props.getString("caption") : key));
			aps.add(ap);
			return null;
		}
		Control c = spec instanceof Control ? (Control) spec : switch (type) {
		case "button" -> new Button();
		case "label" -> new Label();
		case "image" -> new Image();
		case "entrygrid" -> new EntryGrid();
		case "cardentry" -> new CardEntry();
		case "treeview" -> new TreeView();
		case "tab" -> new Tab();
		case "search" -> new Search();
		case "listbox" -> new Listbox();
		case "designer" -> new FormDesigner();
		case "operationcolumn" -> new OperationColumn();
		case "control" -> new Control();
		default -> (Control) newInstance(type);
		};
		c.setKey(key);
		c.setView(this);
		if (fieldKey != null && c instanceof FieldEdit) {
			((FieldEdit) c).setFieldKey(fieldKey);
		}
		controls.put(key, c);
		return c;
	}

	private static Object newInstance(String className) {
		try {
			return classOf(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}

	private static Class<?> classOf(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown control type or class " + className, e);
		}
	}

	private static boolean isAp(String type) {
		return type.contains(".") && ControlAp.class.isAssignableFrom(classOf(type));
	}

	/** The form metadata of the view: a FieldAp per field (id = key = field key) and the layout elements of "controls". */
	private void buildFormMetadata() {
		List<ControlAp<?>> items = new ArrayList<>();
		for (DataModel.Field f : model.fields.values()) {
			FieldAp ap = new FieldAp();
			ap.setKey(f.key());
			ap.setId(f.key());
			ap.setFieldId(f.key());
			items.add(ap);
			if (f.meta() != null) {
				f.meta().addBinderMap(formMetadata.getBinderMap(), f.key());
			}
		}
		items.addAll(aps);
		formMetadata.setItems(items);
		for (ControlAp<?> ap : aps) {
			Control c = ap.buildRuntimeControl();
			if (c != null) {
				c.setView(this);
				controls.put(ap.getKey(), c);
			}
		}
	}

	/** Binds a control to the data: a grid to its rows (operation column cells packaged), a head control to the head. */
	private void bind(String key) {
		Control c = controls.get(key);
		DataModel.Field f = model.fields.get(key);
		if (c instanceof EntryGrid && model.entries.containsKey(key)) {
			c.bindData(new BindingContext(model.getDataEntity(), 0));
			EntryGrid grid = (EntryGrid) c;
			opColumns.getOrDefault(key, Map.of()).forEach((col, items) -> {
				List<DynamicObject> rows = model.getEntryEntity(key);
				for (int i = 0; i < rows.size(); i++) {
					List<OperationColItem> cell = new ArrayList<>();
					for (String item : items) {
						OperationColItem it = new OperationColItem();
						it.setOperationKey(item);
						cell.add(it);
					}
					record("package: " + key + "." + col + "[" + i + "]="
							+ FormRuntime.text(grid.packageData(controls.get(col), rows.get(i), i, cell)));
				}
			});
		} else if (c != null && (f == null || f.entry() == null)) {
			c.bindData(new BindingContext(model.getDataEntity(), 0));
		}
	}

	/** Calls each plug-in (in view file order). */
	public void plugins(Consumer<AbstractFormPlugin> call) {
		new ArrayList<>(plugins).forEach(call);
	}

	void record(String line) {
		log.add(line);
		FormRuntime.LOG.add("[" + parameter.getFormId() + "] " + line);
	}

	private <T extends Control> T control(String key, Class<T> type) {
		Control c = controls.get(key);
		if (!type.isInstance(c)) {
			throw new IllegalArgumentException("No " + type.getSimpleName() + " " + key + " in " + parameter.getFormId());
		}
		return type.cast(c);
	}

	// ---- the user's actions (runner commands) ----

	public void set(String field, Object value) {
		model.setValue(field, value);
	}

	/** The user edits the field on a row: the row of its grid gets the focus first. */
	public void set(String field, Object value, int row) {
		DataModel.Field f = model.fields.get(field);
		if (f != null && f.entry() != null && controls.get(f.entry()) instanceof EntryGrid) {
			((EntryGrid) controls.get(f.entry())).getEntryState().setFocusRow(row);
		}
		model.setValue(field, value, row);
	}

	/** Posts a client value to a field editor or custom control. */
	public void post(String key, Object value) {
		control(key, FieldEdit.class).postBack(value);
	}

	/** Clicks a control; a control with its own public click(String) gets that call. */
	public void click(String key) {
		Control c = control(key, Control.class);
		Method m = method(c, "click", String.class);
		if (m != null) {
			invoke(m, c, key);
		} else {
			c.click();
		}
	}

	private static Method method(Object o, String name, Class<?>... types) {
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), types)) {
				return m;
			}
		}
		return null;
	}

	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts a value into the page cache, as the host page around the form would. */
	public void cache(String key, String value) {
		cache.put(key, value);
	}

	/**
	 * The designer's save: each plug-in with a public mergeModel(IDataModel, Map, Map[, Map]) folds its model into the maps;
	 * the main entity context is the first of the entity map's "Items" (the main entity), a new map when there is none.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> merge(Map<String, Object> entityMeta, Map<String, Object> formMeta) {
		Map<String, Object> result = null;
		for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
			Object items = entityMeta == null ? null : entityMeta.get("Items");
			Map<String, Object> context = items instanceof List && !((List<?>) items).isEmpty() && ((List<?>) items).get(0) instanceof Map
					? (Map<String, Object>) ((List<?>) items).get(0) : new HashMap<>();
			Method m = formMeta == null ? method(p, "mergeModel", IDataModel.class, Map.class, Map.class)
					: method(p, "mergeModel", IDataModel.class, Map.class, Map.class, Map.class);
			if (m != null) {
				result = (Map<String, Object>) (formMeta == null ? invoke(m, p, model, context, entityMeta)
						: invoke(m, p, model, context, entityMeta, formMeta));
				record("merge: " + FormRuntime.text(result) + " context=" + context + " entityMeta=" + entityMeta
						+ (formMeta == null ? "" : " formMeta=" + formMeta));
			}
		}
		return result;
	}

	/** The designed entity changed: each plug-in with a public boolean entityMetadataChanged() reloads; true if one did. */
	public boolean changed() {
		boolean any = false;
		for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
			Method m = method(p, "entityMetadataChanged");
			if (m != null) {
				Object r = invoke(m, p);
				record("changed: " + r);
				any |= Boolean.TRUE.equals(r);
			}
		}
		return any;
	}

	public void row(String entry, int row) {
		model.setEntryCurrentRowIndex(entry, row);
		control(entry, EntryGrid.class).entryRowClick(row);
	}

	public void select(String entry, int... rows) {
		if (rows.length > 0) {
			model.setEntryCurrentRowIndex(entry, rows[0]);
		}
		control(entry, EntryGrid.class).selectRows(rows);
	}

	public void link(String entry, String field, int row) {
		control(entry, EntryGrid.class).hyperLinkClick(field, row);
	}

	/** Clicks a tree node; its parent is the one the plug-in sent the node under. */
	public void tree(String treeKey, String nodeId) {
		String parentId = null;
		for (String m : List.of("addNode", "updateNode")) {
			for (Object[] args : proxy.calls(treeKey, m)) {
				TreeNode node = ((TreeNode) args[0]).getTreeNode(nodeId);
				if (node != null) {
					TreeNode parent = parentOf((TreeNode) args[0], nodeId);
					parentId = node.getParentid() != null ? node.getParentid() : parent == null ? null : parent.getId();
				}
			}
		}
		tree(treeKey, nodeId, parentId);
	}

	private static TreeNode parentOf(TreeNode node, String id) {
		for (TreeNode c : node.getChildren() == null ? List.<TreeNode>of() : node.getChildren()) {
			TreeNode p = id.equals(c.getId()) ? node : parentOf(c, id);
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	public void tree(String treeKey, String nodeId, String parentId) {
		control(treeKey, TreeView.class).treeNodeClick(parentId, nodeId);
	}

	/** Clicks a menu of the app's menu tree. */
	public void menu(String nodeId) {
		plugins(p -> {
			if (p instanceof BizAppHomePlugin) {
				((BizAppHomePlugin) p).treeMenuClick(new TreeNodeEvent(this, null, nodeId));
			}
		});
	}

	public void tab(String tabKey, String pageKey) {
		control(tabKey, Tab.class).tabSelected(pageKey);
	}

	public void search(String key, String text) {
		control(key, Search.class).search(text);
	}

	public void listbox(String key, String itemId) {
		control(key, Listbox.class).listboxClick(itemId);
	}

	public void op(String operateKey) {
		plugins(p -> p.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate(operateKey))));
	}

	/** Opens the F7 list of a basedata field; closing that list with data (an id, {"id": ..} or [..]) fills the field. */
	public FormView f7(String field) {
		DataModel.Field f = model.field(field);
		return f7(field, f.entry() == null ? 0 : model.getEntryCurrentRowIndex(f.entry()));
	}

	public FormView f7(String field, int row) {
		DataModel.Field f = model.field(field);
		ListShowParameter lp = new ListShowParameter();
		lp.setBillFormId(f.entity());
		lp.setFormId(FormMetadataCache.getListFormConfig(f.entity()).getF7ListFormId());
		lp.setLookUp(true);
		control(field, BasedataEdit.class).beforeF7Select(lp);
		showForm(lp);
		FormView list = children.get(children.size() - 1);
		list.f7Field = field;
		list.f7Row = row;
		return list;
	}

	public void confirm(String callBackId, boolean yes) {
		if (!confirms.containsKey(callBackId)) {
			throw new IllegalStateException("No confirm box " + callBackId + " is open on " + parameter.getFormId());
		}
		confirms.remove(callBackId);
		MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, callBackId, yes ? MessageBoxResult.Yes : MessageBoxResult.No);
		plugins(p -> p.confirmCallBack(evt));
	}

	public void callback(String name) {
		ClientCallBackEvent evt = new ClientCallBackEvent(this, name);
		plugins(p -> p.clientCallBack(evt));
	}

	/** A designer's property event: "click" (property button), "alias" or "update"; itemId "a,b" selects a and b, a clicked. */
	public void prop(String event, String designerKey, String itemId, String metaType, String propertyName,
			Map<String, Object> param) {
		FormDesigner d = control(designerKey, FormDesigner.class);
		List<String> ids = List.of(itemId.split(","));
		PropertyEvent e = new PropertyEvent(d, ids.get(0), metaType, propertyName, param == null ? new HashMap<>() : param, ids);
		switch (event) {
		case "click" -> d.propertyButtonClick(e);
		case "alias" -> d.getPropertyAlias(e);
		case "update" -> d.updatePropsValue(e);
		default -> throw new IllegalArgumentException("prop event is click, alias or update: " + event);
		}
	}

	/** Returns the data to the parent, then closes. */
	public void close(Object data) {
		returnDataToParent(data);
		close();
	}

	// ---- IFormView ----

	@Override
	public String getPageId() {
		return parameter.getPageId();
	}

	@Override
	public FormShowParameter getFormShowParameter() {
		return parameter;
	}

	@Override
	public DataModel getModel() {
		return model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) {
		return (T) controls.get(key);
	}

	@Override
	public IPageCache getPageCache() {
		return new IPageCache() {
			public String get(String key) {
				return cache.get(key);
			}

			public void put(String key, String value) {
				cache.put(key, value);
			}

			public void remove(String key) {
				cache.remove(key);
			}
		};
	}

	@Override
	public FormView getParentView() {
		return parent;
	}

	@Override
	public IFormView getView(String pageId) {
		return SessionManager.getCurrent().getViewNoPlugin(pageId);
	}

	@Override
	public <T> T getService(Class<T> serviceClass) {
		return serviceClass == IClientViewProxy.class ? serviceClass.cast(proxy) : null;
	}

	@Override
	public void activate() {
		record("activate");
		FormRuntime.use(this);
	}

	/**
	 * The other view's page id is only recorded here; the platform sends that view's pending
	 * client actions with this response.
	 */
	@Override
	public void sendFormAction(IFormView view) {
		record("sendFormAction: " + view.getPageId());
	}

	/** Opens a child form: with its view file when it has one, else as an outside form; both become current. */
	@Override
	public void showForm(FormShowParameter p) {
		if (p.getPageId() == null) {
			p.setPageId(FormRuntime.newPageId());
		}
		IFormView open = getView(p.getPageId());
		if (open != null) {
			open.activate();
			return;
		}
		if (p.getParentFormId() == null) {
			p.setParentFormId(parameter.getFormId());
		}
		p.setRootPageId(parameter.getRootPageId());
		shown.add(p);
		record("open: " + p);
		children.add(FormRuntime.start(p, this));
	}

	/**
	 * The URL is only recorded and can be read back with getUrls(); the platform opens it in the
	 * user's browser.
	 */
	@Override
	public void openUrl(String url) {
		record("url: " + url);
	}

	@Override
	public void returnDataToParent(Object data) {
		returnData = data;
		record("return: " + FormRuntime.text(data));
	}

	/** Closes the view; the parent's plug-in named by the CloseCallBack hears it with the returned data. */
	@Override
	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		record("closed");
		SessionManager.getCurrent().unregister(getPageId());
		FormRuntime.closed(this);
		if (parent == null || parent.closed) {
			return;
		}
		if (f7Field != null && returnData != null) {
			parent.model.setValue(f7Field, pk(returnData), f7Row);
		}
		CloseCallBack cb = parameter.getCloseCallBack();
		if (cb != null) {
			ClosedCallBackEvent evt = new ClosedCallBackEvent(parent, cb.getActionId(), returnData);
			parent.plugins(p -> {
				if (p.getClass().getName().equals(cb.getClassName())) {
					p.closedCallBack(evt);
				}
			});
		}
	}

	private static Object pk(Object data) {
		if (data instanceof List) {
			return ((List<?>) data).isEmpty() ? null : pk(((List<?>) data).get(0));
		}
		if (data instanceof Map) {
			return ((Map<?, ?>) data).get("id");
		}
		return data;
	}

	/**
	 * Visibility is only stored per key and recorded; nothing goes through the client proxy,
	 * whereas the platform shows or hides the controls on the client.
	 */
	@Override
	public void setVisible(Boolean visible, String... keys) {
		for (String k : keys) {
			this.visible.put(k, visible);
		}
		record("visible: " + String.join(",", keys) + "=" + visible);
	}

	@Override
	public void setEnable(Boolean enable, String... keys) {
		setEnable(enable, -1, keys);
	}

	/**
	 * The state is kept under "key" or "key[row]" and recorded only; the platform enables or locks
	 * the controls or cells on the client.
	 */
	@Override
	public void setEnable(Boolean enable, int row, String... keys) {
		List<String> names = new ArrayList<>();
		for (String k : keys) {
			names.add(row < 0 ? k : k + "[" + row + "]");
			this.enable.put(names.get(names.size() - 1), enable);
		}
		record("enable: " + String.join(",", names) + "=" + enable);
	}

	@Override
	public void updateView(String key) {
		record("update: " + key);
		if (bound) {
			bind(key);
		}
	}

	/**
	 * The metadata is merged into a map per key and recorded; the platform sends it to the client
	 * to rebuild the control.
	 */
	@Override
	public void updateControlMetadata(String key, Map<String, Object> metadata) {
		controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
		record("metadata: " + key + " " + FormRuntime.text(metadata));
	}

	@Override
	public void showTipNotification(String message) {
		record("tip: " + message);
	}

	@Override
	public void showErrorNotification(String message) {
		record("error: " + message);
	}

	@Override
	public void showSuccessNotification(String message) {
		record("success: " + message);
	}

	/**
	 * No box is shown: the message waits under its callback id until confirm() answers it. The
	 * platform shows a message box and calls confirmCallBack when the user answers.
	 */
	@Override
	public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
		String id = listener == null ? null : listener.getCallBackId();
		confirms.put(id, message);
		record("confirm " + id + ": " + message);
	}

	/**
	 * The callback is only recorded and never fires by itself; callback(name) triggers it. The
	 * platform calls clientCallBack once the delay has passed on the client.
	 */
	@Override
	public void addClientCallBack(String name, int milliseconds) {
		record("callback: " + name + " " + milliseconds);
	}

	// ---- what the view recorded ----

	public List<String> getLog() {
		return log;
	}

	/** Messages of the notifications of a kind: tip, success or error. */
	public List<String> getNotifications(String kind) {
		return lines(kind + ": ");
	}

	public List<String> getUrls() {
		return lines("url: ");
	}

	private List<String> lines(String prefix) {
		List<String> found = new ArrayList<>();
		for (String l : log) {
			if (l.startsWith(prefix)) {
				found.add(l.substring(prefix.length()));
			}
		}
		return found;
	}

	public List<FormShowParameter> getShownForms() {
		return shown;
	}

	public List<FormView> getChildren() {
		return children;
	}

	/** Confirm boxes not answered yet: callback id -> message. */
	public Map<String, String> getConfirms() {
		return confirms;
	}

	public Object getReturnData() {
		return returnData;
	}

	public boolean isClosed() {
		return closed;
	}

	/** An outside form: one without a view file (no plug-ins, no fields). */
	public boolean isOutside() {
		return viewFile == null;
	}

	public Boolean getVisible(String key) {
		return visible.get(key);
	}

	public Boolean getEnable(String key) {
		return enable.get(key);
	}

	public Boolean getEnable(String key, int row) {
		return enable.get(key + "[" + row + "]");
	}

	public Map<String, Object> getControlMetadata(String key) {
		return controlMetadata.get(key);
	}

	public FormMetadata getFormMetadata() {
		return formMetadata;
	}

	public ClientViewProxy getProxy() {
		return proxy;
	}

	public <T> T getPlugin(Class<T> type) {
		for (AbstractFormPlugin p : plugins) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		return null;
	}

	/** The model (fields, entries with their rows), the page cache and everything recorded. */
	public String show() {
		StringBuilder sb = new StringBuilder(parameter.getFormId()).append(" page ").append(getPageId())
				.append(isOutside() ? " (outside form)" : "").append(closed ? " (closed)" : "")
				.append(parent == null ? "" : " parent " + parent.getPageId()).append("\n  params: ")
				.append(FormRuntime.text(parameter.getCustomParams())).append('\n');
		DynamicObject data = model.getDataEntity();
		for (DataModel.Field f : model.fields.values()) {
			if (f.entry() == null) {
				sb.append("  ").append(f.key()).append(" = ").append(FormRuntime.text(data.get(f.key()))).append('\n');
			}
		}
		for (String e : model.entries.keySet()) {
			List<DynamicObject> rows = model.getEntryEntity(e);
			sb.append("  entry ").append(e).append(": ").append(rows.size()).append(" rows, current ")
					.append(model.getEntryCurrentRowIndex(e)).append('\n');
			for (int i = 0; i < rows.size(); i++) {
				sb.append("    [").append(i).append("]");
				for (IDataEntityProperty p : rows.get(i).getDynamicObjectType().getProperties()) {
					if (!"seq".equals(p.getName()) || model.fields.containsKey("seq")) {
						sb.append(' ').append(p.getName()).append('=').append(FormRuntime.text(rows.get(i).get(p)));
					}
				}
				sb.append('\n');
			}
		}
		if (!cache.isEmpty()) {
			sb.append("  page cache: ").append(cache).append('\n');
		}
		for (String l : log) {
			sb.append("  > ").append(l).append('\n');
		}
		return sb.toString();
	}
}
