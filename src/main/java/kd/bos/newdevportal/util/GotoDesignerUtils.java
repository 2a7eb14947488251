/*
 * Opens a form in the designer of its page type: business objects in the entity designer, every
 * other page type in the form designer, each in a new tab of its own.
 */
package kd.bos.newdevportal.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.newdevportal.app.my.PageType;

public class GotoDesignerUtils {
	private static final String ENTITY_DESIGNER = "bos_devpn_entitydesigner";
	private static final String FORM_DESIGNER = "bos_devpn_formdesigner";

	private GotoDesignerUtils() {
	}

	/**
	 * The designer gets the form id and page type as the custom params "formId" and "pageType".
	 */
	public static void gotoDesigner(String pageType, IFormView view, String formId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(PageType.EntityObject.getValue().equals(pageType) ? ENTITY_DESIGNER : FORM_DESIGNER);
		parameter.setCustomParam("formId", formId);
		parameter.setCustomParam("pageType", pageType);
		parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
		view.showForm(parameter);
	}
}
