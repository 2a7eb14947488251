// Stand-in of the host platform: turns a designer property value into the alias the property panel shows.
package kd.bos.designer.property.alias;

public interface IPropertyConverter {
	void setContext(Object context, String itemId);

	void setModelType(String modelType);

	Object convert(Object value);
}
