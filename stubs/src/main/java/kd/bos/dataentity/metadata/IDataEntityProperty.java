// Stand-in of the host platform: a property of a data entity type (name, value type), which can set its value on a row.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();

	Class<?> getPropertyType();

	void setValue(Object dataEntity, Object value);
}
