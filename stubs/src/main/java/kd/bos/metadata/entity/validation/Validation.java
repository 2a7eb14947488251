// Stand-in of the host platform: a validation run by an operation.
package kd.bos.metadata.entity.validation;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractElement;

public class Validation extends AbstractElement {
	private LocaleString description;

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}
}
