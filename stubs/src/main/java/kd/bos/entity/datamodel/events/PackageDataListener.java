// Stand-in of the host platform: hears grid cells being packaged for the client.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {
	void packageData(PackageDataEvent e);
}
