// Stand-in of the host platform: IDataEntityProperty.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();

	Class<?> getPropertyType();

	Object getValue(Object dataEntity);

	void setValue(Object dataEntity, Object value);
}
