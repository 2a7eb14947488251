// Stand-in of the host platform: what to open (form id, page id, custom params), how and who hears its close.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.list.ListShowParameter;

public class FormShowParameter {
	private String formId;
	private String pageId;
	private String rootPageId;
	private String parentFormId;
	private String caption;
	private String appId;
	private boolean hasRight;
	private boolean showTitle = true;
	private OperationStatus status = OperationStatus.ADDNEW;
	private OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	private Map<String, Object> customParams = new HashMap<>();
	private Map<String, Object> clientParams = new HashMap<>();

	/** Builds the parameter from a map: "type" = "list" gives a ListShowParameter (with "billFormId"); "formId" names the form. */
	public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
		if (map == null) {
			return new FormShowParameter();
		}
		FormShowParameter p;
		if ("list".equals(map.get("type"))) {
			ListShowParameter lp = new ListShowParameter();
			lp.setBillFormId((String) map.get("billFormId"));
			if (map.get("formId") == null && lp.getBillFormId() != null) {
				lp.setFormId(FormMetadataCache.getListFormConfig(lp.getBillFormId()).getListFormId());
			}
			p = lp;
		} else {
			p = new FormShowParameter();
		}
		if (map.get("formId") != null) {
			p.setFormId(map.get("formId").toString());
		}
		return p;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getRootPageId() {
		return rootPageId;
	}

	public void setRootPageId(String rootPageId) {
		this.rootPageId = rootPageId;
	}

	public String getParentFormId() {
		return parentFormId;
	}

	public void setParentFormId(String parentFormId) {
		this.parentFormId = parentFormId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public boolean isHasRight() {
		return hasRight;
	}

	public void setHasRight(boolean hasRight) {
		this.hasRight = hasRight;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * The status is always ADDNEW in this stub, which has no setter, unlike the host platform's
	 * FormShowParameter, where callers can change it with setStatus.
	 */
	public OperationStatus getStatus() {
		return status;
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public Object getCustomParam(String key) {
		return customParams == null ? null : customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		if (customParams == null) {
			customParams = new HashMap<>();
		}
		customParams.put(key, value);
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(Map<String, Object> customParams) {
		this.customParams = customParams;
	}

	public void setClientParam(String key, Object value) {
		clientParams.put(key, value);
	}

	public Map<String, Object> getClientParams() {
		return clientParams;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{formId=" + formId + ", pageId=" + pageId + ", caption=" + caption + ", openStyle="
				+ openStyle + (showTitle ? "" : ", showTitle=false") + ", customParams=" + customParams + (clientParams.isEmpty() ? "" : ", clientParams=" + clientParams) + "}";
	}
}
