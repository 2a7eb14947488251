// Stand-in of the host platform: loggers writing to stderr when System property "log.info" is true.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> cls) {
		return (message, args) -> {
			if (Boolean.getBoolean("log.info")) {
				StringBuilder sb = new StringBuilder(message);
				for (Object arg : args) {
					int i = sb.indexOf("{}");
					if (i < 0) {
						break;
					}
					sb.replace(i, i + 2, String.valueOf(arg));
				}
				System.err.println("[info] " + cls.getSimpleName() + ": " + sb);
			}
		};
	}
}
