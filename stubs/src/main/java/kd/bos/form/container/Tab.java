// Stand-in of the host platform: a tab control of tab pages.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {
	private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

	public void addTabSelectListener(TabSelectListener listener) {
		tabSelectListeners.add(listener);
	}

	/** The user selected a tab page: the select listeners hear its key. */
	public void tabSelected(String tabKey) {
		TabSelectEvent evt = new TabSelectEvent(this, tabKey);
		for (TabSelectListener l : new ArrayList<>(tabSelectListeners)) {
			l.tabSelected(evt);
		}
	}
}
