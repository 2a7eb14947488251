// Stand-in of the host platform: the grid of a list layout, holding its page rules.
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class ListGridViewAp extends ControlAp<Control> {
	private List<FormRule> clientRules = new ArrayList<>();

	public List<FormRule> getClientRules() {
		return clientRules;
	}

	public void setClientRules(List<FormRule> clientRules) {
		this.clientRules = clientRules;
	}
}
