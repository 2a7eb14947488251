/*
 * Result form of the ISV prefix check. show builds the modal show parameter that carries the
 * findings as JSON; as the form's plug-in it fills the grid with one row per finding: the item's
 * name, where it was found, the failing control key, table and column, and the messages.
 */
package kd.bos.newdevportal.form.designer;

import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.form.designer.MetaIsvCheck.IsvCheckResult;

public class MetaIsvCheckResultPlugIn extends AbstractFormPlugin {
	private static final String FORM_ID = "bos_devpn_isvcheckresult";
	private static final String PARAM_RESULTS = "checkResults";
	private static final String ENTRY_ENTITY = "entryentity";

	public static FormShowParameter show(Collection<IsvCheckResult> results) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(FORM_ID);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCaption(ResManager.loadKDString("二开规范校验结果", "MetaIsvCheckResultPlugIn_0", "bos-devportal-new-plugin"));
		parameter.setCustomParam(PARAM_RESULTS, SerializationUtils.toJsonString(results));
		return parameter;
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String json = (String) this.getView().getFormShowParameter().getCustomParam(PARAM_RESULTS);
		if (json == null) {
			return;
		}
		List<IsvCheckResult> results = SerializationUtils.fromJsonStringToList(json, IsvCheckResult.class);
		this.getModel().deleteEntryData(ENTRY_ENTITY);
		this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, results.size());
		for (int i = 0; i < results.size(); i++) {
			IsvCheckResult result = results.get(i);
			this.getModel().setValue("name", result.getName(), i);
			this.getModel().setValue("metatype", result.getMetaType().getName().getLocaleValue(), i);
			this.getModel().setValue("control", result.getControl(), i);
			this.getModel().setValue("table", result.getTable(), i);
			this.getModel().setValue("field", result.getField(), i);
			this.getModel().setValue("descriptions", result.getDescriptions(), i);
		}
	}
}
