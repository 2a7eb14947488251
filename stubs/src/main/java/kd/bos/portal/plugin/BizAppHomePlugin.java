// Stand-in of the host platform: base plug-in of an application home page, whose menu tree clicks reach treeMenuClick.
package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BizAppHomePlugin extends AbstractFormPlugin implements TreeNodeClickListener {
	/** The tree control of the app's menus. */
	public static final String MENU_TREE = "menutree";

	@Override
	public void registerListener(EventObject e) {
		TreeView tree = getControl(MENU_TREE);
		if (tree != null) {
			tree.addTreeNodeClickListener(this);
		}
	}

	/**
	 * Builds the menu tree of the app (custom param "appid"): its app menus, and its light-analysis menus as nodes
	 * "<id>&qing", which are cached under "qingmenus" (formNumber, qingMenuId, qingMenuName, formParams).
	 */
	@Override
	public void afterBindData(EventObject e) {
		String appId = (String) getView().getFormShowParameter().getCustomParam("appid");
		Map<String, TreeNode> nodes = new LinkedHashMap<>();
		for (AppMenuInfo menu : AppMetadataCache.getAppMenus(appId)) {
			nodes.put(menu.getId(), node(menu.getId(), menu.getParentId(), menu.getName()));
		}
		JSONArray qingMenus = DB.query(DBRoute.meta, "select id, parentid, name, formnumber, formparams from qing_menu where appid = ? order by id",
				new Object[] { appId }, rs -> {
					JSONArray list = new JSONArray();
					while (rs.next()) {
						nodes.put(rs.getString(1) + "&qing", node(rs.getString(1) + "&qing", rs.getString(2), rs.getString(3)));
						JSONObject qing = new JSONObject();
						qing.put("qingMenuId", rs.getString(1));
						qing.put("qingMenuName", rs.getString(3));
						qing.put("formNumber", rs.getString(4));
						qing.put("formParams", rs.getString(5));
						list.add(qing);
					}
					return list;
				});
		getPageCache().put("qingmenus", qingMenus.toJSONString());
		List<TreeNode> tops = new ArrayList<>();
		for (TreeNode node : nodes.values()) {
			TreeNode parent = node.getParentid() == null ? null : nodes.get(node.getParentid());
			if (parent != null) {
				parent.addChild(node);
			} else {
				tops.add(node);
			}
		}
		TreeView tree = getControl(MENU_TREE);
		tree.deleteAllNodes();
		tops.forEach(tree::addNode);
	}

	private static TreeNode node(String id, String parentId, String text) {
		TreeNode node = new TreeNode();
		node.setId(id);
		node.setParentid(parentId);
		node.setText(text);
		return node;
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		treeMenuClick(evt);
	}

	/** A menu of the app's menu tree was clicked. */
	public void treeMenuClick(TreeNodeEvent evt) {
	}
}
