// Stand-in of the host platform: turns a metadata map into metadata objects and back.
package kd.bos.metadata.dao;

/*
 * The metadata map (JSON) used by metadata files, designer maps and the store:
 * {
 *   "_Type_": "FormMetadata",   optional: else model type "PrintModel" gives PrintMetadata, items of entity types
 *                               give EntityMetadata, anything else FormMetadata
 *   "Id": "...", "Key": "...", "Name": "text" or {"zh_CN": "text", ...}, "ModelType": "BillFormModel",
 *   "ParentId": "", "DevType": "0", "BizappNumber": "..." (entity),
 *   "EnableGlobalExtLimits": true, "RegisterFormPlugin": false, "RegisterOpPlugin": false,
 *   "ExtElements": [{"Type": "Field", "Items": [{"Id": "<element id>",
 *                    "Props": [{"Id": "<property>", "Number": "...", "LockType": "lock"}]}]}],
 *   "EntityMetadata": {...},    form only: its entity metadata, same shape
 *   "Items": [                  flat, root element first; an element names its parent in "ParentId"
 *     {"_Type_": "BillFormAp", "Id": "...", "Key": "...", "Index": 0, "Plugins": [{"ClassName": "...", "Fpk": ""}],
 *      "Rules": [{"_Type_": "FormRule", "Id": "...", "PreCondition": "...", "PreDescription": "...", "Description": "..."}],
 *      "ListMeta": {...the list's form metadata...}},
 *     {"_Type_": "BillEntity", "Id": "...", "Key": "...", "TableName": "...", "BusinessControl": {"BOTP": true},
 *      "Operations": [{"_Type_": "Operation", "Id": "...", "Key": "save", "OperationType": "save",
 *                      "Validations": [...], "OpBizRules": [...], "Plugins": [...]}]},
 *     {"_Type_": "TextField", "Id": "...", "Key": "...", "ParentId": "<entity id>", "FieldName": "..."}, ...]
 * }
 * "_Type_" is the simple name of a class below or a full class name; without it, or when unknown, the declared type is
 * used. Every other key is a bean property (setter) matched ignoring case; a leading "Is" may be left out
 * ("IsQingAnalysis" sets qingAnalysis). Keys without a property are ignored, null values leave the default.
 */

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.entity.operation.OpBizRuleElement;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.entity.rule.BizRule;
import kd.bos.metadata.entity.validation.Validation;
import kd.bos.metadata.filter.FastSearchGridViewAp;
import kd.bos.metadata.filter.FilterContainerAp;
import kd.bos.metadata.filter.FilterGridViewAp;
import kd.bos.metadata.filter.SchemeFilterViewAp;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.MobileBillFormAp;
import kd.bos.metadata.form.MobileFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;
import kd.bos.metadata.form.rule.FormRule;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListCardViewAp;
import kd.bos.metadata.list.ListFormAp;
import kd.bos.metadata.list.ListGridViewAp;
import kd.bos.metadata.list.QingViewAp;

public class MetadataSerializer {
	public static final String TYPE = "_Type_";
	private static final Map<String, Class<?>> TYPES = new LinkedHashMap<>();
	private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<>();

	static {
		for (Class<?> c : List.of(FormMetadata.class, EntityMetadata.class, PrintMetadata.class, Entity.class, MainEntity.class,
				BillEntity.class, BaseEntity.class, EntryEntity.class, EntityItem.class, Field.class, TextField.class,
				MulBasedataField.class, Operation.class, Validation.class, OpBizRuleElement.class, BizRule.class, FormRule.class,
				ControlAp.class, FormAp.class, BillFormAp.class, MobileFormAp.class, MobileBillFormAp.class, ListFormAp.class,
				FieldAp.class, EntryAp.class, ToolbarAp.class, CardEntryRowAp.class, BillListAp.class, ListGridViewAp.class,
				ListCardViewAp.class, CardRowPanelAp.class, QingViewAp.class, FilterContainerAp.class, FilterGridViewAp.class,
				FastSearchGridViewAp.class, SchemeFilterViewAp.class)) {
			TYPES.put(c.getSimpleName(), c);
		}
	}

	private final String modelType;

	/** modelType is given to metadata whose map names none. */
	public MetadataSerializer(String modelType) {
		this.modelType = modelType;
	}

	/** The metadata the map describes; fills target instead of a new object when it is given. */
	public AbstractMetadata deserializeFromMap(Map<String, Object> map, Object target) {
		if (map == null) {
			return null;
		}
		AbstractMetadata meta = (AbstractMetadata) (target != null ? target : newInstance(metadataClass(map)));
		fill(meta, map);
		if (meta.getModelType() == null) {
			meta.setModelType(modelType);
		}
		return meta;
	}

	/** The map of an object: "_Type_" and every property that has a getter and a setter, nulls left out. */
	public Map<String, Object> serializeToMap(Object bean) {
		Map<String, Object> map = new LinkedHashMap<>();
		Class<?> c = bean.getClass();
		map.put(TYPE, TYPES.get(c.getSimpleName()) == c ? c.getSimpleName() : c.getName());
		Map<String, Method> setters = setters(c);
		Map<String, Object> props = new TreeMap<>();
		for (Method getter : c.getMethods()) {
			String n = getter.getName();
			String prop = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : "";
			if (getter.getParameterCount() == 0 && !prop.isEmpty() && setters.containsKey(prop.toLowerCase())) {
				Object value = invoke(getter, bean);
				if (value != null) {
					props.put(prop, plain(value));
				}
			}
		}
		map.putAll(props);
		return map;
	}

	private Object plain(Object v) {
		if (v instanceof LocaleString) {
			return new LinkedHashMap<>((LocaleString) v);
		} else if (v instanceof Enum) {
			return ((Enum<?>) v).name();
		} else if (v instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) v).forEach(o -> list.add(o == null ? null : plain(o)));
			return list;
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Map) {
			return v;
		}
		return serializeToMap(v);
	}

	private Class<?> metadataClass(Map<String, Object> map) {
		Class<?> c = resolve(map.get(TYPE), null);
		if (c != null) {
			return c;
		}
		Object mt = get(map, "ModelType");
		if ("PrintModel".equalsIgnoreCase(mt != null ? mt.toString() : modelType)) {
			return PrintMetadata.class;
		}
		Object items = get(map, "Items");
		if (items instanceof List && !((List<?>) items).isEmpty() && ((List<?>) items).get(0) instanceof Map) {
			Class<?> first = resolve(((Map<?, ?>) ((List<?>) items).get(0)).get(TYPE), null);
			if (first != null && EntityItem.class.isAssignableFrom(first)) {
				return EntityMetadata.class;
			}
		}
		return FormMetadata.class;
	}

	/** The value under key, the key matched ignoring case. */
	public static Object get(Map<String, Object> map, String key) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			if (key.equalsIgnoreCase(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}

	private static Class<?> resolve(Object name, Class<?> declared) {
		Class<?> c = name == null ? null : TYPES.get(name.toString());
		if (c == null && name != null && name.toString().contains(".")) {
			try {
				c = Class.forName(name.toString());
			} catch (ClassNotFoundException e) {
				c = null;
			}
		}
		return c != null && (declared == null || declared.isAssignableFrom(c)) ? c : declared;
	}

	@SuppressWarnings("unchecked")
	private void fill(Object bean, Map<String, Object> map) {
		Map<String, Method> setters = setters(bean.getClass());
		for (Map.Entry<String, Object> e : map.entrySet()) {
			String key = e.getKey().toLowerCase();
			Method setter = setters.get(key);
			if (setter == null && key.startsWith("is")) {
				setter = setters.get(key.substring(2));
			}
			if (setter != null && e.getValue() != null && !TYPE.equals(e.getKey())) {
				invoke(setter, bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object convert(Object v, Type type) {
		Class<?> raw = raw(type);
		if (raw == Object.class) {
			return v;
		} else if (raw == LocaleString.class) {
			return v instanceof Map ? LocaleString.fromMap((Map<?, ?>) v) : new LocaleString(v.toString());
		} else if (List.class.isAssignableFrom(raw)) {
			Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) v) {
				list.add(o == null ? null : convert(o, element));
			}
			return list;
		} else if (v instanceof Map && !Map.class.isAssignableFrom(raw)) {
			Map<String, Object> m = (Map<String, Object>) v;
			Object bean = newInstance(resolve(m.get(TYPE), raw));
			if (bean instanceof AbstractMetadata) {
				return deserializeFromMap(m, bean);
			}
			fill(bean, m);
			return bean;
		} else if (raw == String.class) {
			return v.toString();
		} else if (raw == boolean.class || raw == Boolean.class) {
			return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
		} else if (raw == int.class || raw == Integer.class) {
			return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(v.toString());
		} else if (raw.isEnum()) {
			return Enum.valueOf((Class) raw, v.toString());
		}
		return v;
	}

	private static Class<?> raw(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return raw(((ParameterizedType) type).getRawType());
		} else if (type instanceof WildcardType) {
			return raw(((WildcardType) type).getUpperBounds()[0]);
		} else if (type instanceof TypeVariable) {
			return raw(((TypeVariable<?>) type).getBounds()[0]);
		}
		return Object.class;
	}

	private static Map<String, Method> setters(Class<?> c) {
		return SETTERS.computeIfAbsent(c, k -> {
			Map<String, Method> setters = new HashMap<>();
			for (Method m : k.getMethods()) {
				if (m.getName().startsWith("set") && m.getParameterCount() == 1) {
					setters.put(m.getName().substring(3).toLowerCase(), m);
				}
			}
			return setters;
		});
	}

	private static Object newInstance(Class<?> c) {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create metadata element " + c.getName(), e);
		}
	}

	private static Object invoke(Method m, Object bean, Object... args) {
		try {
			return m.invoke(bean, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot access " + m.getName() + " of " + bean.getClass().getName(), e);
		}
	}
}
