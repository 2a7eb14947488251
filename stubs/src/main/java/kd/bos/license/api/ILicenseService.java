// Stand-in of the host platform: the licence service of the tenant.
package kd.bos.license.api;

public interface ILicenseService {
	/** The licence mode type of this deployment. */
	int getModeType();
}
