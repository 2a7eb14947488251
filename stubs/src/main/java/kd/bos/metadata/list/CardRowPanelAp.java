// Stand-in of the host platform: the row panel of a list card view, holding its page rules.
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class CardRowPanelAp extends ControlAp<Control> {
	private List<FormRule> clientRules = new ArrayList<>();

	public List<FormRule> getClientRules() {
		return clientRules;
	}

	public void setClientRules(List<FormRule> clientRules) {
		this.clientRules = clientRules;
	}
}
