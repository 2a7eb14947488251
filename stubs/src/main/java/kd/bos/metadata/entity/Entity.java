// Stand-in of the host platform: an entity (header or entry) with its table and business rules.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.rule.BizRule;

public class Entity extends EntityItem<Object> {
	private String tableName;
	private List<BizRule> rules = new ArrayList<>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<BizRule> getRules() {
		return rules;
	}

	public void setRules(List<BizRule> rules) {
		this.rules = rules;
	}
}
