// Stand-in of the host platform: the root element of a bill layout, carrying the bill's list metadata.
package kd.bos.metadata.form;

public class BillFormAp extends FormAp {
	private FormMetadata listMeta;

	public FormMetadata getListMeta() {
		return listMeta;
	}

	public void setListMeta(FormMetadata listMeta) {
		this.listMeta = listMeta;
	}
}
