// Stand-in of the host platform: a plug-in registered on a form or an operation (class name, script pk).
package kd.bos.metadata;

public class Plugin {
	private String className;
	private String fpk;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/** The pk of the script behind a script plug-in, blank for a Java class. */
	public String getFpk() {
		return fpk;
	}

	public void setFpk(String fpk) {
		this.fpk = fpk;
	}
}
