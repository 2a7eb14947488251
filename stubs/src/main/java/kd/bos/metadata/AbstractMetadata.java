// Stand-in of the host platform: base of form and entity metadata: identity, model type, parent and extension settings.
package kd.bos.metadata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.extensible.ExtElement;

public class AbstractMetadata {
	private String id;
	private String key;
	private LocaleString name;
	private String modelType;
	private String parentId = "";
	private String devType = "0";
	private List<ExtElement> extElements = new ArrayList<>();
	private boolean enableGlobalExtLimits;
	private boolean registerFormPlugin = true;
	private boolean registerOpPlugin = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/** The id of the metadata this one extends, blank for an original. */
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/** "0" original, "1" extension, "2" personalised version of its parent. */
	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public List<ExtElement> getExtElements() {
		return extElements;
	}

	public void setExtElements(List<ExtElement> extElements) {
		this.extElements = extElements;
	}

	public boolean isEnableGlobalExtLimits() {
		return enableGlobalExtLimits;
	}

	public void setEnableGlobalExtLimits(boolean enableGlobalExtLimits) {
		this.enableGlobalExtLimits = enableGlobalExtLimits;
	}

	public boolean isRegisterFormPlugin() {
		return registerFormPlugin;
	}

	public void setRegisterFormPlugin(boolean registerFormPlugin) {
		this.registerFormPlugin = registerFormPlugin;
	}

	public boolean isRegisterOpPlugin() {
		return registerOpPlugin;
	}

	public void setRegisterOpPlugin(boolean registerOpPlugin) {
		this.registerOpPlugin = registerOpPlugin;
	}
}
