/*
 * Checks the common problem card, which fills ten entry rows with a domain-prefixed image URL and
 * a topic title from configured properties, and opens the selected row's link or the show-more
 * link with the URL-encoded channel_level parameter appended.
 */
package kd.bos.newdevportal.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.newdevportal.config.DevportalNewPluginProperty;
import kd.bos.newdevportal.util.NotificationUtils;
import kd.bos.url.UrlService;

class CommonProblemCardPluginTest {
	/**
	 * The channel parameter appended to every link the card opens.
	 */
	static final String CHANNEL = "channel_level=" + URLEncoder.encode("金蝶AI苍穹|苍穹社区版|开发服务云|开发平台（New）|首页", StandardCharsets.UTF_8);

	@Test
	void cardListsTenTopicsAndOpensTheirLinks() {
		FormRuntime.reset();
		FormView card = FormRuntime.open("bos_devpn_problemcard", Map.of());
		DynamicObjectCollection rows = card.getModel().getEntryEntity("entryentity");
		assertEquals(10, rows.size());
		String faq = DevportalNewPluginProperty.get("faq_summary_url");
		assertEquals(UrlService.getDomainContextUrl() + faq, rows.get(0).get("imageap"));
		assertEquals("开发服务云FAQ总结", rows.get(0).get("textfield"));
		assertEquals(UrlService.getDomainContextUrl() + DevportalNewPluginProperty.get("list_introduction_url"), rows.get(9).get("imageap"));
		assertEquals("列表功能介绍与开发相关汇总", rows.get(9).get("textfield"));

		card.row("entryentity", 0);
		card.click("btnmore");
		// The row link is joined with "?" and the show-more link with "&".
		assertEquals(List.of(faq + "?" + CHANNEL, DevportalNewPluginProperty.get("show_more_url") + "&" + CHANNEL), card.getUrls());
		try {
			// With the coming-soon switch on, both clicks give the tip and open nothing, so the
			// URL count stays at 2.
			NotificationUtils.isTobeContinued = true;
			card.row("entryentity", 1);
			card.click("btnmore");
			assertEquals(List.of("敬请期待。", "敬请期待。"), card.getNotifications("tip"));
			assertEquals(2, card.getUrls().size());
		} finally {
			NotificationUtils.isTobeContinued = false;
		}
	}
}
