// Stand-in of the host platform: the designer's domain models.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
	/** The version of the domain models (system property "domainmodel.version", default "1"). */
	public static String getVersion() {
		return System.getProperty("domainmodel.version", "1");
	}
}
