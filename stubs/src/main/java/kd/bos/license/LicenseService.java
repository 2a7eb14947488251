// Stand-in of the host platform: the licence service, reading the mode type the tenant is licensed with.
package kd.bos.license;

import kd.bos.license.api.ILicenseService;

public class LicenseService implements ILicenseService {
	/** From the system property "license.modeType" (default 0). */
	@Override
	public int getModeType() {
		return Integer.parseInt(System.getProperty("license.modeType", "0").trim());
	}
}
