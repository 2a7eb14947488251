// Stand-in of the host platform: facts about the tenant's environment, from system properties.
package kd.bos.metadata.devportal;

public class EnvTypeHelper {
	/** Whether the tenant is being upgraded (system property "tenant.deploying", default false). */
	public static boolean isCurrentTenantDeploying() {
		return Boolean.parseBoolean(System.getProperty("tenant.deploying", "false"));
	}
}
