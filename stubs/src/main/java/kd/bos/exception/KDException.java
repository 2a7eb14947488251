// Stand-in of the host platform: the platform's runtime exception, with an error code.
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final BosErrorCode errorCode;

	public KDException(BosErrorCode errorCode, Object... args) {
		super(errorCode + ": " + String.join(" ", java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new)));
		this.errorCode = errorCode;
	}

	public BosErrorCode getErrorCode() {
		return errorCode;
	}
}
