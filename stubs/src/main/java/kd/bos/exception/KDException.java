// Stand-in of the host platform: the platform's runtime exception; its message starts with the error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDException(BosErrorCode errorCode, Object... args) {
		super(errorCode + ": " + String.join(" ", java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new)));
	}
}
