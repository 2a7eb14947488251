// Stand-in of the host platform: extension lock types: defaults (no own setting), lock, unlock, speciallock.
package kd.bos.metadata.extensible;

public enum ExtLockTypeEnum {
	defaults, lock, unlock, speciallock
}
