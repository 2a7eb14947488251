// Stand-in of the host platform: the root entity of a bill, with its primary key column.
package kd.bos.metadata.entity;

public class BillEntity extends MainEntity {
	private String pkFieldName = "fid";

	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}
}
