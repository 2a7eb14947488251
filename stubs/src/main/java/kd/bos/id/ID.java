// Stand-in of the host platform: generator of unique ids.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {
	/** Time-based seed, so ids stay unique across runs that share stored data. */
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() << 10);

	public static long genLongId() {
		return NEXT.incrementAndGet();
	}

	/** A unique upper-case base-36 id, like "2HGKCE94QELW". */
	public static String genStringId() {
		return Long.toString(genLongId(), 36).toUpperCase();
	}
}
