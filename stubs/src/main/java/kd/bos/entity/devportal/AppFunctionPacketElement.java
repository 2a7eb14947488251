// Stand-in of the host platform: a function group (packet) of an app.
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

public class AppFunctionPacketElement {
	private String id;
	private LocaleString name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
