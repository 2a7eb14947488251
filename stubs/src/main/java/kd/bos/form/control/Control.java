// Stand-in of the host platform: a control of a form, by key; what it shows goes to the client through the view's IClientViewProxy.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
	protected IFormView view;
	protected String key;
	private final List<ClickListener> clickListeners = new ArrayList<>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	/** The user clicked the control: its click listeners hear it. */
	public void click() {
		EventObject evt = new EventObject(this);
		for (ClickListener l : new ArrayList<>(clickListeners)) {
			l.click(evt);
		}
	}

	/** The view binds the control to its data; plain controls show nothing of it. */
	public void bindData(BindingContext ctx) {
	}

	/** Sends a method call for this control to the client. */
	protected void clientCall(String method, Object... args) {
		view.getService(IClientViewProxy.class).invokeControlMethod(key, method, args);
	}
}
