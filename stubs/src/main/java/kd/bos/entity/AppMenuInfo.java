// Stand-in of the host platform: a menu of an app and the form it opens.
package kd.bos.entity;

public class AppMenuInfo {
	private final String id;
	private final String name;
	private final String formId;
	private final String paramType;
	private final String params;
	private final String openType;
	private final String permission;
	private final String parentId;

	public AppMenuInfo(String id, String name, String formId, String paramType, String params, String openType, String permission,
			String parentId) {
		this.id = id;
		this.name = name;
		this.formId = formId;
		this.paramType = paramType;
		this.params = params;
		this.openType = openType;
		this.permission = permission;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFormId() {
		return formId;
	}

	/** The show parameter's type name, e.g. "ListShowParameter" or "FormShowParameter". */
	public String getParamType() {
		return paramType;
	}

	/** The show parameter's values as JSON text. */
	public String getParams() {
		return params;
	}

	/** How the form opens, e.g. "Modal" or "MainNewTabPage". */
	public String getOpenType() {
		return openType;
	}

	/** The permission item the menu requires. */
	public String getPermission() {
		return permission;
	}

	/** The menu (group) this one sits under, or null at the top of the tree. */
	public String getParentId() {
		return parentId;
	}
}
