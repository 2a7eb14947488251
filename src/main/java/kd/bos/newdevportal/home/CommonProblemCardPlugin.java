/*
 * Fills a card entry with ten help topics, each a localized title paired with a URL read from
 * DevportalNewPluginProperty, and opens the chosen topic's link or a "show more" page when
 * clicked. Both click paths show a "coming soon" notice instead while the shared NotificationUtils
 * flag is on.
 */
package kd.bos.newdevportal.home;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.config.DevportalNewPluginProperty;
import kd.bos.newdevportal.home.index.ChanelLevelUtil;
import kd.bos.newdevportal.util.NotificationUtils;
import kd.bos.url.UrlService;

public class CommonProblemCardPlugin extends AbstractFormPlugin implements RowClickEventListener {
	private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";

	/**
	 * Rebuilds the entry rows from getData every time new data is created, so rows always match
	 * the fixed card list and its order.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		// Changes made between beginInit and endInit are loaded as initial data rather than user
		// edits; updateView then refreshes the control on the client.
		this.getModel().beginInit();
		// Existing rows are cleared first so the batch creation yields exactly data.size() rows
		// and row i lines up with card i.
		this.getModel().deleteEntryData("entryentity");
		DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
		List<BoardCardData> data = this.getData();
		this.getModel().batchCreateNewEntryRow("entryentity", data.size());
		// The image field gets the domain context URL prefixed to the card's link.
		String domainUrl = UrlService.getDomainContextUrl();
		for (int i = 0; i < data.size(); i++) {
			String url = domainUrl + data.get(i).getLink();
			entryentity.get(i).set("imageap", url);
			entryentity.get(i).set("textfield", data.get(i).getContent());
		}
		this.getModel().endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * Row indexes map to cards because getData returns the same list in the same order used to
	 * fill the rows.
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		if (NotificationUtils.isTobeContinued) {
			// 提示“敬请期待”消息框
			NotificationUtils.showToBeContinuedNotification(this.getView());
			return;
		}
		int row = evt.getRow();
		List<BoardCardData> data = this.getData();
		String link = data.get(row).getLink();
		if (StringUtils.isNotBlank(link)) {
			// The link is passed through ChanelLevelUtil.format before opening; a blank link opens
			// nothing.
			link = ChanelLevelUtil.format(link);
			this.getView().openUrl(link);
		}
	}

	/**
	 * Both the card entry row clicks and the "btnmore" button report back to this plugin.
	 */
	@Override
	public void registerListener(EventObject e) {
		CardEntry cardEntry = this.getView().getControl("entryentity");
		cardEntry.addRowClickListener(this);
		this.addClickListeners("btnmore");
	}

	@Override
	public void click(EventObject evt) {
		if (NotificationUtils.isTobeContinued) {
			// 提示“敬请期待”消息框
			NotificationUtils.showToBeContinuedNotification(this.getView());
			return;
		}
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if ("btnmore".equals(key)) {
			this.showMore();
		}
	}

	
	/**
	 * The configured URL is formatted with "&" as the extra argument before opening.
	 */
	private void showMore() {
		this.getView().openUrl(ChanelLevelUtil.format(DevportalNewPluginProperty.get("show_more_url"), "&"));
	}
	
	
	/**
	 * Titles come from the "bos-devportal-new-plugin" resources and URLs from plugin properties
	 * under fixed keys, so changing a URL needs no code change.
	 */
	private List<BoardCardData> getData() {
		List<BoardCardData> data = new ArrayList<BoardCardData>(10);
		data.add(new BoardCardData(ResManager.loadKDString("开发服务云FAQ总结", "CommonProblemCardPlugin_0", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("faq_summary_url")));
		data.add(new BoardCardData(ResManager.loadKDString("元数据问题FAQ汇总", "CommonProblemCardPlugin_1", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("issue_summary_url")));
		data.add(new BoardCardData(ResManager.loadKDString("BOTP单据关联配置", "CommonProblemCardPlugin_2", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("botp_config_url")));
		data.add(new BoardCardData(ResManager.loadKDString("二开安装包制作", "CommonProblemCardPlugin_3", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("secondary_dev_package_url")));
		data.add(new BoardCardData(ResManager.loadKDString("列表F7数据过滤问题排查方案", "CommonProblemCardPlugin_4", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("f7_data_filter_url")));
		data.add(new BoardCardData(ResManager.loadKDString("报表动态增减列", "CommonProblemCardPlugin_5", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("report_column_url")));
		data.add(new BoardCardData(ResManager.loadKDString("基础资料显示属性动态扩展", "CommonProblemCardPlugin_6", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("base_data_ext_url")));
		data.add(new BoardCardData(ResManager.loadKDString("动态修改基础资料F7模板", "CommonProblemCardPlugin_7", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("modify_base_data_f7_template_url")));
		data.add(new BoardCardData(ResManager.loadKDString("网络互斥", "CommonProblemCardPlugin_8", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("network_mutex_url")));
		data.add(new BoardCardData(ResManager.loadKDString("列表功能介绍与开发相关汇总", "CommonProblemCardPlugin_9", "bos-devportal-new-plugin"), DevportalNewPluginProperty.get("list_introduction_url")));
		return data;
	}
}
