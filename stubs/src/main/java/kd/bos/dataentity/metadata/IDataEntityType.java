// Stand-in of the host platform: the type of a data entity: its name and properties.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();

	DataEntityPropertyCollection getProperties();
}
