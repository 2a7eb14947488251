// Stand-in of the host platform: a tree control.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
	private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

	public void addTreeNodeClickListener(TreeNodeClickListener listener) {
		treeNodeClickListeners.add(listener);
	}

	/** A node is clicked (by the user or the code): the click listeners hear it. */
	public void treeNodeClick(String parentId, String nodeId) {
		TreeNodeEvent evt = new TreeNodeEvent(this, parentId, nodeId);
		for (TreeNodeClickListener l : new ArrayList<>(treeNodeClickListeners)) {
			l.treeNodeClick(evt);
		}
	}

	public void addNode(TreeNode node) {
		clientCall("addNode", node);
	}

	public void updateNode(TreeNode node) {
		clientCall("updateNode", node);
	}

	public void deleteAllNodes() {
		clientCall("deleteAllNodes");
	}

	public void focusNode(TreeNode node) {
		clientCall("focusNode", node.getId());
	}

	public void expand(String nodeId) {
		clientCall("expand", nodeId);
	}
}
