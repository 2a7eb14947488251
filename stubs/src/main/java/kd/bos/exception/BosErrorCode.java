// Stand-in of the host platform: error codes of the platform's exceptions.
package kd.bos.exception;

public enum BosErrorCode {
	paramError
}
