// Stand-in of the host platform: tells which ISV (developer) this deployment develops as.
package kd.bos.isv;

public interface ISVService {
	String OFFICIAL_ISV = "kingdee";

	/** The current ISV, its id from the system property "isv.id" (default: the platform's own ISV). */
	static ISVInfo getISVInfo() {
		return new ISVInfo(System.getProperty("isv.id", OFFICIAL_ISV));
	}

	/** Whether the ISV is the platform's own developer, whose work follows the platform's rules. */
	static boolean hasKingdeeRule(String isv) {
		return OFFICIAL_ISV.equalsIgnoreCase(isv);
	}

	final class ISVInfo {
		private final String id;

		public ISVInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
