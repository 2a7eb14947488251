// Stand-in of the host platform: a type of operation (save, submit, ...) and the service class that runs it.
package kd.bos.entity.operate;

public class OperationType {
	private final String id;
	private final String name;
	private final String opServiceClass;

	public OperationType(String id, String name, String opServiceClass) {
		this.id = id;
		this.name = name;
		this.opServiceClass = opServiceClass;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOpServiceClass() {
		return opServiceClass;
	}
}
