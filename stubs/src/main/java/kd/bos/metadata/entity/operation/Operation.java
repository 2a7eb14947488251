// Stand-in of the host platform: an operation of an entity with its validations, service rules and plug-ins.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.entity.validation.Validation;

public class Operation extends AbstractElement {
	private String operationType;
	private String isv;
	private List<Validation> validations = new ArrayList<>();
	private List<OpBizRuleElement> opBizRules = new ArrayList<>();
	private List<Plugin> plugins = new ArrayList<>();

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public List<Validation> getValidations() {
		return validations;
	}

	public void setValidations(List<Validation> validations) {
		this.validations = validations;
	}

	public List<OpBizRuleElement> getOpBizRules() {
		return opBizRules;
	}

	public void setOpBizRules(List<OpBizRuleElement> opBizRules) {
		this.opBizRules = opBizRules;
	}

	public List<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<Plugin> plugins) {
		this.plugins = plugins;
	}
}
