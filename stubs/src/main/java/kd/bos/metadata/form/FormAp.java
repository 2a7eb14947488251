// Stand-in of the host platform: the root element of a form layout, holding the page rules and the form plug-ins.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.rule.FormRule;

public class FormAp extends ControlAp<Control> {
	private List<FormRule> rules = new ArrayList<>();
	private List<Plugin> plugins = new ArrayList<>();

	public List<FormRule> getRules() {
		return rules;
	}

	public void setRules(List<FormRule> rules) {
		this.rules = rules;
	}

	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}
}
