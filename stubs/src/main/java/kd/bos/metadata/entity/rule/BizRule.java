// Stand-in of the host platform: a business rule: a condition (with its description) and what it does.
package kd.bos.metadata.entity.rule;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

public class BizRule extends AbstractElement {
	private String preCondition;
	private String preDescription;
	private LocaleString description;
	private boolean enabled = true;

	public String getPreCondition() {
		return preCondition;
	}

	public void setPreCondition(String preCondition) {
		this.preCondition = preCondition;
	}

	public String getPreDescription() {
		return preDescription;
	}

	public void setPreDescription(String preDescription) {
		this.preDescription = preDescription;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
