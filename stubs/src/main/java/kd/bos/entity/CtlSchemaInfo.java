// Stand-in of the host platform: names the client-side custom control a layout element loads.
package kd.bos.entity;

public class CtlSchemaInfo {
	private final String schemaId;
	private final String app;
	private final String isv;
	private final String cloud;

	public CtlSchemaInfo(String schemaId, String app, String isv, String cloud) {
		this.schemaId = schemaId;
		this.app = app;
		this.isv = isv;
		this.cloud = cloud;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public String getApp() {
		return app;
	}

	public String getIsv() {
		return isv;
	}

	public String getCloud() {
		return cloud;
	}
}
