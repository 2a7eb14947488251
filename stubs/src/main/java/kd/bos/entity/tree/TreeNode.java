// Stand-in of the host platform: a node of a tree control, with its children; a JSON bean.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String id;
	private String parentid;
	private String text;
	private Object data;
	private boolean isOpened;
	private boolean disabled;
	private List<TreeNode> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean getIsOpened() {
		return isOpened;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public void addChild(TreeNode child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}

	/** This node or the descendant with the id, or null. */
	public TreeNode getTreeNode(String nodeId) {
		return getTreeNode(nodeId, Integer.MAX_VALUE);
	}

	/** This node or a descendant at most depth levels below it with the id, or null. */
	public TreeNode getTreeNode(String nodeId, int depth) {
		if (nodeId != null && nodeId.equals(id)) {
			return this;
		}
		if (children == null || depth <= 0) {
			return null;
		}
		for (TreeNode child : children) {
			TreeNode found = child.getTreeNode(nodeId, depth - 1);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return id + ":" + text + (disabled ? " (disabled)" : "") + (children == null ? "" : children.toString());
	}
}
