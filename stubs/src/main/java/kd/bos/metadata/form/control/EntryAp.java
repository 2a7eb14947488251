// Stand-in of the host platform: the layout element of an entry grid, holding its page rules.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.rule.FormRule;

public class EntryAp extends ControlAp<Control> {
	private List<FormRule> rules = new ArrayList<>();

	public List<FormRule> getRules() {
		return rules;
	}

	public void setRules(List<FormRule> rules) {
		this.rules = rules;
	}
}
