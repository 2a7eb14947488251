// Stand-in of the host platform: hears a grid being bound to its rows.
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
	void entryGridBindData(EntryGridBindDataEvent e);
}
