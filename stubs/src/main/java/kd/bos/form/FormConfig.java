// Stand-in of the host platform: what the platform knows of a form before opening it (entity, list forms).
package kd.bos.form;

public class FormConfig {
	private final String formId;
	private final String caption;
	private final String entityTypeId;
	private final String listFormId;
	private final String f7ListFormId;

	public FormConfig(String formId, String caption, String entityTypeId, String listFormId, String f7ListFormId) {
		this.formId = formId;
		this.caption = caption;
		this.entityTypeId = entityTypeId;
		this.listFormId = listFormId;
		this.f7ListFormId = f7ListFormId;
	}

	public String getFormId() {
		return formId;
	}

	public String getCaption() {
		return caption;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public String getListFormId() {
		return listFormId;
	}

	public String getF7ListFormId() {
		return f7ListFormId;
	}
}
