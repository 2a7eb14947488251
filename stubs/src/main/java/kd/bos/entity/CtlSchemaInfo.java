// Stand-in of the host platform: names the client-side custom control a layout element loads.
package kd.bos.entity;

public class CtlSchemaInfo {
	private final String schemaId;
	private final String isv;

	public CtlSchemaInfo(String schemaId, String app, String isv, String cloud) {
		this.schemaId = schemaId;
		this.isv = isv;
	}

	public String getSchemaId() {
		return schemaId;
	}

	public String getIsv() {
		return isv;
	}
}
