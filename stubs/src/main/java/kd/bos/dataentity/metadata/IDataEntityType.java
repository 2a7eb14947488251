// Stand-in of the host platform: IDataEntityType.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();

	DataEntityPropertyCollection getProperties();
}
