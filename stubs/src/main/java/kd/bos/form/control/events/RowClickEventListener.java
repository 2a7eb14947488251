// Stand-in of the host platform: hears row clicks of a grid or card entry.
package kd.bos.form.control.events;

public interface RowClickEventListener {
	void entryRowClick(RowClickEvent evt);
}
