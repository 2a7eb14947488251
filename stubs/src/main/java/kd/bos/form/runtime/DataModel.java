// Stand-in of the host platform: the data model of an open form, typed from the fields and entries of its view file.
package kd.bos.form.runtime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.lang.Lang;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
	/** A declared field: its type, basedata entity, entry (null on the head), default, property and metadata field. */
	record Field(String key, String type, String entity, String entry, Object dflt, DynamicProperty prop, TextField meta) {
	}

	private final FormView view;
	private final MainEntityType type;
	final Map<String, Field> fields = new LinkedHashMap<>();
	final Map<String, EntryType> entries = new LinkedHashMap<>();
	private final Map<String, Integer> currentRows = new HashMap<>();
	private final Map<String, Object> contextVariables = new HashMap<>();
	private final DynamicObject data;
	private boolean init;

	DataModel(FormView view, JSONObject viewFile) {
		this.view = view;
		JSONObject vf = viewFile == null ? new JSONObject() : viewFile;
		type = new MainEntityType(vf.getString("entityId") != null ? vf.getString("entityId") : view.getFormShowParameter().getFormId());
		addFields(type, vf.getJSONObject("fields"), null);
		JSONObject ens = vf.getJSONObject("entries");
		if (ens != null) {
			for (String key : ens.keySet()) {
				EntryType et = new EntryType(key);
				et.addProperty(new DynamicProperty("seq", Integer.class, null));
				addFields(et, ens.getJSONObject(key).getJSONObject("fields"), key);
				entries.put(key, et);
				type.addProperty(new DynamicCollectionProperty(key, et));
			}
		}
		data = newRow(type, null);
	}

	private void addFields(DynamicObjectType owner, JSONObject specs, String entry) {
		if (specs == null) {
			return;
		}
		for (String key : specs.keySet()) {
			JSONObject s = specs.getJSONObject(key);
			String t = s.getString("type") == null ? "text" : s.getString("type");
			TextField meta = t.contains(".") ? metaField(t, key) : null;
			DynamicProperty p = "text".equals(t) || t.contains(".") ? new TextProp() : new DynamicProperty(key, javaType(t), null);
			p.setName(key);
			fields.put(key, new Field(key, t, s.getString("entity"), entry, s.get("default"),
					meta != null ? meta.registerProperty(owner) : owner.addProperty(p), meta));
		}
	}

	/** A type naming a metadata text field class gives that field (its property and editor come from it). */
	private static TextField metaField(String className, String key) {
		try {
			Class<?> c = Class.forName(className);
			if (!TextField.class.isAssignableFrom(c)) {
				return null;
			}
			TextField f = (TextField) c.getDeclaredConstructor().newInstance();
			f.setKey(key);
			f.setId(key);
			return f;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create field " + className, e);
		}
	}

	private static Class<?> javaType(String t) {
		return switch (t) {
		case "multilang" -> LocaleString.class;
		case "boolean" -> Boolean.class;
		case "integer" -> Integer.class;
		case "decimal" -> BigDecimal.class;
		case "basedata" -> DynamicObject.class;
		case "date" -> Date.class;
		default -> String.class;
		};
	}

	private DynamicObject newRow(DynamicObjectType t, String entry) {
		DynamicObject row = new DynamicObject(t);
		for (Field f : fields.values()) {
			if (Objects.equals(f.entry(), entry)) {
				row.set(f.key(), f.dflt() != null ? convert(f, f.dflt(), null) : switch (f.type()) {
				case "multilang" -> new LocaleString();
				case "boolean" -> Boolean.FALSE;
				case "integer" -> 0;
				case "decimal" -> BigDecimal.ZERO;
				default -> null;
				});
			}
		}
		return row;
	}

	/** The value as the field's type holds it: basedata loaded by id, text into a LocaleString in the current language. */
	Object convert(Field f, Object v, Object old) {
		if (v == null) {
			return "multilang".equals(f.type()) ? new LocaleString() : null;
		}
		String s = v.toString().trim();
		try {
			switch (f.type()) {
			case "basedata":
				if (v instanceof DynamicObject) {
					return v;
				}
				return s.isEmpty() ? null : BusinessDataServiceHelper.loadSingleFromCache(v, f.entity());
			case "multilang":
				if (v instanceof LocaleString) {
					return v;
				}
				if (v instanceof Map) {
					return LocaleString.fromMap((Map<?, ?>) v);
				}
				LocaleString ls = old instanceof Map ? LocaleString.fromMap((Map<?, ?>) old) : new LocaleString();
				ls.put(Lang.get().name(), v.toString());
				return ls;
			case "boolean":
				return v instanceof Boolean ? v : "true".equalsIgnoreCase(s) || "1".equals(s);
			case "integer":
				return v instanceof Number ? ((Number) v).intValue() : s.isEmpty() ? 0 : Integer.parseInt(s);
			case "decimal":
				return v instanceof BigDecimal ? v : s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
			case "date":
				return v instanceof Date ? v : s.isEmpty() ? null
						: new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s);
			default:
				return v instanceof String ? v : v.toString();
			}
		} catch (java.text.ParseException | NumberFormatException e) {
			throw new IllegalArgumentException("Bad value for " + f.type() + " field " + f.key() + ": " + v, e);
		}
	}

	Field field(String key) {
		Field f = fields.get(key);
		if (f == null) {
			throw new IllegalArgumentException("Field " + key + " is not declared in the view of " + type.getName());
		}
		return f;
	}

	private DynamicObjectCollection entry(String key) {
		if (!entries.containsKey(key)) {
			throw new IllegalArgumentException("Entry " + key + " is not declared in the view of " + type.getName());
		}
		return data.getDynamicObjectCollection(key);
	}

	@Override
	public MainEntityType getDataEntityType() {
		return type;
	}

	@Override
	public DynamicObject getDataEntity() {
		return data;
	}

	/**
	 * In this stub the flag is ignored and the one entity, with all entry rows, is always
	 * returned; on the platform, true also loads entry rows that are not yet loaded.
	 */
	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return data;
	}

	@Override
	public Object getValue(String key) {
		if (entries.containsKey(key)) {
			return entry(key);
		}
		Field f = field(key);
		return getValue(key, f.entry() == null ? 0 : getEntryCurrentRowIndex(f.entry()));
	}

	@Override
	public Object getValue(String key, int row) {
		Field f = field(key);
		DynamicObject o = f.entry() == null ? data : getEntryRowEntity(f.entry(), row);
		return o == null ? null : o.get(key);
	}

	@Override
	public void setValue(String key, Object value) {
		Field f = field(key);
		setValue(key, value, f.entry() == null ? 0 : getEntryCurrentRowIndex(f.entry()));
	}

	@Override
	public void setValue(String key, Object value, int row) {
		Field f = field(key);
		DynamicObject o = f.entry() == null ? data : getEntryRowEntity(f.entry(), row);
		if (o == null) {
			throw new IndexOutOfBoundsException("Entry " + f.entry() + " has no row " + row);
		}
		Object old = o.get(key);
		Object nv = convert(f, value, old);
		if (Objects.equals(old, nv) || old instanceof DynamicObject && nv instanceof DynamicObject
				&& Objects.equals(((DynamicObject) old).getPkValue(), ((DynamicObject) nv).getPkValue())) {
			o.set(key, nv);
			return;
		}
		if (init) {
			o.set(key, nv);
			return;
		}
		PropertyChangedArgs args = new PropertyChangedArgs(f.prop(),
				new ChangeData[] { new ChangeData(f.entry() == null ? 0 : row, o, nv) });
		view.plugins(p -> p.beforePropertyChanged(args));
		o.set(key, nv);
		view.plugins(p -> p.propertyChanged(args));
	}

	@Override
	public void beginInit() {
		init = true;
	}

	@Override
	public void endInit() {
		init = false;
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return entry(entryKey);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int row) {
		DynamicObjectCollection rows = entry(entryKey);
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	@Override
	public int getEntryRowCount(String entryKey) {
		return entry(entryKey).size();
	}

	@Override
	public int getEntryCurrentRowIndex(String entryKey) {
		return currentRows.getOrDefault(entryKey, -1);
	}

	/** The focused row of the entry (a row click, a selection, a new row). */
	@Override
	public void setEntryCurrentRowIndex(String entryKey, int row) {
		currentRows.put(entryKey, row);
	}

	/**
	 * In this stub no entry filter applies, so this always equals getEntryRowCount; the platform
	 * counts only the rows that pass the entry's filter.
	 */
	@Override
	public int getFilterEntryRowCount(String entryKey) {
		return getEntryRowCount(entryKey);
	}

	/**
	 * In this stub the rows are cut from the whole entry with no filter, and a start past the end
	 * gives an empty array; the platform pages only the filtered rows.
	 */
	@Override
	public DynamicObject[] getFilterEntryRows(String entryKey, int start, int count) {
		DynamicObjectCollection rows = entry(entryKey);
		return rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())).toArray(new DynamicObject[0]);
	}

	@Override
	public int createNewEntryRow(String entryKey) {
		int row = batchCreateNewEntryRow(entryKey, 1)[0];
		currentRows.put(entryKey, row);
		return row;
	}

	@Override
	public int[] batchCreateNewEntryRow(String entryKey, int count) {
		DynamicObjectCollection rows = entry(entryKey);
		int[] created = new int[count];
		for (int i = 0; i < count; i++) {
			created[i] = rows.size();
			DynamicObject row = newRow(entries.get(entryKey), entryKey);
			row.set("seq", rows.size() + 1);
			rows.add(row);
		}
		return created;
	}

	@Override
	public void deleteEntryData(String entryKey) {
		entry(entryKey).clear();
		currentRows.remove(entryKey);
	}

	@Override
	public void putContextVariable(String key, Object value) {
		contextVariables.put(key, value);
	}

	public Object getContextVariable(String key) {
		return contextVariables.get(key);
	}
}
