// Stand-in of the host platform: named option variables passed along with an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
	private final Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOption();
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}

	/** When the variable is set, puts its value into result and returns true. */
	public boolean tryGetVariableValue(String name, RefObject<String> result) {
		if (!variables.containsKey(name)) {
			return false;
		}
		result.setValue(variables.get(name));
		return true;
	}
}
