// Stand-in of the host platform: finds the implementation of a service interface by name, x.y.api.IFoo -> x.y.Foo
// (or x.y.api.Foo), created once.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only a missing class makes it try the next name; a reflective construction failure throws at
 * once.
 */
public class ServiceFactory {
	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	public static <T> T getService(Class<T> type) {
		return type.cast(SERVICES.computeIfAbsent(type, ServiceFactory::create));
	}

	private static Object create(Class<?> type) {
		String pkg = type.getPackageName();
		String name = type.getSimpleName().startsWith("I") ? type.getSimpleName().substring(1) : type.getSimpleName();
		for (String cls : new String[] { pkg.replaceAll("\\.api$", "") + "." + name, pkg + "." + name }) {
			try {
				return Class.forName(cls).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create service " + cls, e);
			}
		}
		throw new IllegalStateException("No service implements " + type.getName());
	}
}
