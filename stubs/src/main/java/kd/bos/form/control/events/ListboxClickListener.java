// Stand-in of the host platform: hears item clicks of a listbox.
package kd.bos.form.control.events;

public interface ListboxClickListener {
	void listboxClick(ListboxEvent evt);
}
