// Stand-in of the host platform: hears tree node clicks.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
	void treeNodeClick(TreeNodeEvent evt);
}
