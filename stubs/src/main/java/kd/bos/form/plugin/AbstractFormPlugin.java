// Stand-in of the host platform: base of form plug-ins; the runtime attaches the view and calls the events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public class AbstractFormPlugin implements ClickListener {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public <T extends Control> T getControl(String key) {
		return view.getControl(key);
	}

	/** Registers this plug-in as click listener of each control found. */
	public void addClickListeners(String... keys) {
		for (String key : keys) {
			Control control = getControl(key);
			if (control != null) {
				control.addClickListener(this);
			}
		}
	}

	public void initialize() {
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void beforePropertyChanged(PropertyChangedArgs e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	@Override
	public void click(EventObject evt) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs e) {
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}

	public void confirmCallBack(MessageBoxClosedEvent e) {
	}

	public void clientCallBack(ClientCallBackEvent e) {
	}
}
