// Stand-in of the host platform: an item of a listbox (id and content).
package kd.bos.entity;

public class ListboxItem {
	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return id + "=" + content;
	}
}
