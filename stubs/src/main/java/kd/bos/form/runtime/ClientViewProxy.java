// Stand-in of the host platform: the client channel of a view; it records every action, property and method call sent.
package kd.bos.form.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
	private final FormView view;
	private final List<Object[]> calls = new ArrayList<>();
	private final List<Object[]> actions = new ArrayList<>();
	private final Map<String, Object> properties = new HashMap<>();

	ClientViewProxy(FormView view) {
		this.view = view;
	}

	@Override
	public void addAction(String action, Object param) {
		actions.add(new Object[] { action, param });
		view.record("action: " + action + " " + FormRuntime.text(param));
	}

	@Override
	public void setFieldProperty(String key, String property, Object value) {
		properties.put(key + "." + property, value);
		view.record("property: " + key + "." + property + "=" + FormRuntime.text(value));
	}

	@Override
	public void invokeControlMethod(String key, String method, Object... args) {
		calls.add(new Object[] { key, method, args });
		view.record("client: " + key + "." + method + FormRuntime.text(args).replaceFirst("^\\[(.*)\\]$", "($1)"));
	}

	/** The arguments of each call of the method on the control, in order. */
	public List<Object[]> calls(String key, String method) {
		List<Object[]> found = new ArrayList<>();
		for (Object[] c : calls) {
			if (c[0].equals(key) && c[1].equals(method)) {
				found.add((Object[]) c[2]);
			}
		}
		return found;
	}

	/** The parameters of each action of the name, in order. */
	public List<Object> actions(String action) {
		List<Object> found = new ArrayList<>();
		for (Object[] a : actions) {
			if (a[0].equals(action)) {
				found.add(a[1]);
			}
		}
		return found;
	}

	/** The last value set for the property of the control, or null. */
	public Object property(String key, String property) {
		return properties.get(key + "." + property);
	}
}
