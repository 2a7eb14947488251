// Stand-in of the host platform: a list of clickable items.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
	private final List<ListboxClickListener> listboxClickListeners = new ArrayList<>();

	public void addListboxClickListener(ListboxClickListener listener) {
		listboxClickListeners.add(listener);
	}

	public void addItems(List<ListboxItem> items) {
		clientCall("addItems", items);
	}

	/** The user clicked an item: the click listeners hear its id. */
	public void listboxClick(String itemId) {
		ListboxEvent evt = new ListboxEvent(this, itemId);
		for (ListboxClickListener l : new ArrayList<>(listboxClickListeners)) {
			l.listboxClick(evt);
		}
	}
}
