/*
 * Base of the guide pages that pick an existing business object. A tree lists the apps; the
 * clicked app is kept as the current node. The candidate form records (bos_formmeta) of the
 * current app, extensions or not as isExt() says, narrowed by the text of the search box, go to
 * refreshEntryGrid sorted by number, and the first grid row is then selected.
 */
package kd.bos.newdevportal.page;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public abstract class AbstractGuidPlugin extends AbstractFormPlugin implements TreeNodeClickListener, SearchEnterListener {
	private static final String TREE_VIEW = "treeviewap";
	private static final String SEARCH = "searchap";
	private static final String CURR_NODE_ID = "currNodeId";
	private static final String SEARCH_TEXT = "searchText";
	/**
	 * Form records of this type are extensions of another form.
	 */
	private static final String EXT_TYPE = "2";
	private static final String FIELDS = "id,number,name,type,masterid,modeltype,isv,bizappid,basedatafield";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		TreeView treeView = this.getView().getControl(TREE_VIEW);
		treeView.addTreeNodeClickListener(this);
		Search search = this.getView().getControl(SEARCH);
		search.addEnterListener(this);
	}

	/**
	 * Builds the tree, one node per app; the app named by the "bizAppId" custom parameter, or else
	 * the first app, is the first current node.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String bizAppId = (String) this.getView().getFormShowParameter().getCustomParam("bizAppId");
		TreeView treeView = this.getView().getControl(TREE_VIEW);
		TreeNode current = null;
		for (DynamicObject app : BusinessDataServiceHelper.load("bos_devportal_bizapp", "id,name", new QFilter[0])) {
			TreeNode node = new TreeNode();
			node.setId(app.getString("id"));
			node.setParentid("");
			node.setText(app.get("name") == null ? node.getId() : app.get("name").toString());
			treeView.addNode(node);
			if (current == null || node.getId().equals(bizAppId)) {
				current = node;
			}
		}
		if (current != null) {
			treeView.focusNode(current);
			this.getPageCache().put(CURR_NODE_ID, current.getId());
		}
		this.loadData();
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		this.getPageCache().put(CURR_NODE_ID, String.valueOf(evt.getNodeId()));
		this.loadData();
	}

	/**
	 * The text stays in force for later node clicks; a blank text lists everything again.
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		this.getPageCache().put(SEARCH_TEXT, evt.getText() == null ? "" : evt.getText().trim());
		this.loadData();
	}

	/**
	 * Id of the current app node; null when there is no app.
	 */
	protected String getCurrNodeId() {
		return this.getPageCache().get(CURR_NODE_ID);
	}

	private void loadData() {
		String nodeId = this.getCurrNodeId();
		if (StringUtils.isBlank(nodeId)) {
			this.refreshEntryGrid(new ArrayList<>(0));
			return;
		}
		QFilter typeFilter = this.isExt() ? new QFilter("type", "=", EXT_TYPE)
				: new QFilter("type", "!=", EXT_TYPE).or(new QFilter("type", "is null", Boolean.TRUE));
		QFilter[] filters = { new QFilter("bizappid", "=", nodeId), typeFilter };
		String text = this.getPageCache().get(SEARCH_TEXT);
		List<DynamicObject> values = new ArrayList<>(16);
		for (DynamicObject record : BusinessDataServiceHelper.load("bos_formmeta", FIELDS, filters, "number")) {
			if (StringUtils.isBlank(text) || contains(record.get("number"), text) || contains(record.get("name"), text)) {
				values.add(record);
			}
		}
		this.refreshEntryGrid(values);
		this.selectFirst();
	}

	/**
	 * Binding clears the grid selection, so the first row is selected again afterwards.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.selectFirst();
	}

	private void selectFirst() {
		if (this.getModel().getEntryRowCount(this.getEntryEntityKey()) > 0) {
			EntryGrid grid = this.getControl(this.getEntryEntityKey());
			grid.selectRows(0);
		}
	}

	private static boolean contains(Object value, String text) {
		return value != null && value.toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
	}

	/**
	 * Shows the loaded candidates in the grid named by getEntryEntityKey.
	 */
	protected abstract void refreshEntryGrid(List<DynamicObject> values);

	protected abstract String getEntryEntityKey();

	/**
	 * True to list extension forms only, false to leave them out.
	 */
	protected abstract boolean isExt();
}
