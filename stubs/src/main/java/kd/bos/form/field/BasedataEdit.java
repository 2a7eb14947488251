// Stand-in of the host platform: the editor of a basedata field, whose F7 list picks a row of the referred entity.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
	private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

	public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
		beforeF7SelectListeners.add(listener);
	}

	/** The F7 list is about to open with this parameter: the listeners may change it (filters, form). */
	public void beforeF7Select(FormShowParameter listParameter) {
		BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, listParameter);
		for (BeforeF7SelectListener l : new ArrayList<>(beforeF7SelectListeners)) {
			l.beforeF7Select(evt);
		}
	}
}
