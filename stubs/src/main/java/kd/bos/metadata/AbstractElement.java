// Stand-in of the host platform: base of every metadata element: id, key, name, parent, order, inherit flag.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public class AbstractElement {
	private String id;
	private String pkId;
	private String key;
	private LocaleString name;
	private String parentId = "";
	private int index;
	private boolean inherit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** The stored primary key, the id while none is set. */
	public String getPkId() {
		return pkId != null ? pkId : id;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isInherit() {
		return inherit;
	}

	public void setInherit(boolean inherit) {
		this.inherit = inherit;
	}
}
