// Stand-in of the host platform: base plug-in of an application home page, whose menu tree clicks reach treeMenuClick.
package kd.bos.portal.plugin;

import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BizAppHomePlugin extends AbstractFormPlugin {
	/** A menu of the app's menu tree was clicked. */
	public void treeMenuClick(TreeNodeEvent evt) {
	}
}
