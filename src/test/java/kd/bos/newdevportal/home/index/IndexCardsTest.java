/*
 * Checks the lesson and feature cards on the index page and ChanelLevelUtil.format, which appends
 * the channel_level parameter to a URL. The cards are opened on a reset runtime, and the links
 * they open are read back through getUrls.
 */
package kd.bos.newdevportal.home.index;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.FormRuntime;
import kd.bos.form.runtime.FormView;
import kd.bos.newdevportal.config.DevportalNewPluginProperty;

class IndexCardsTest {
	private static final String CHANNEL = "channel_level=" + URLEncoder.encode("金蝶AI苍穹|苍穹社区版|开发服务云|开发平台（New）|首页", StandardCharsets.UTF_8);

	@BeforeEach
	void reset() {
		FormRuntime.reset();
	}

	@Test
	void lessonCardSetsItsImagesAndOpensCourses() {
		FormView card = FormRuntime.open("bos_devpn_lessoncard", Map.of());
		assertEquals("images/pc/other/pt_gfjq_192_128.png", card.getProxy().calls("imageap", "setUrl").get(0)[0]);
		assertEquals("images/pc/other/pt_gzpz_192_128.png", card.getProxy().calls("imageap1", "setUrl").get(0)[0]);
		// The label and panel of each course open the same link, so junior and advanced each
		// appear twice; btnmore joins with "&".
		for (String key : List.of("labelap1", "flexpanelap4", "labelap12", "flexpanelap42", "btnmore")) {
			card.click(key);
		}
		String junior = DevportalNewPluginProperty.get("kingdee_junior_engineer_url") + "?" + CHANNEL;
		String advanced = DevportalNewPluginProperty.get("kingdee_advanced_engineer_url") + "?" + CHANNEL;
		assertEquals(List.of(junior, junior, advanced, advanced, DevportalNewPluginProperty.get("more_course_url") + "&" + CHANNEL), card.getUrls());
	}

	@Test
	void featureCardSendsTheCarouselTwiceAndOpensTheDetail() {
		FormView card = FormRuntime.open("bos_devpn_featurecard", Map.of());
		// Opening the card sends the carousel once and logs one updatecarousel callback; firing
		// that callback sends the same carousel a second time.
		assertEquals(1, card.getProxy().actions("u").size());
		assertEquals("[callback: updatecarousel 300]", card.getLog().stream().filter(l -> l.startsWith("callback")).toList().toString());
		card.callback("updatecarousel");
		Map<String, Object> carousel = Map.of("k", "messagecarouselcontainerap",
				"data", List.of(Map.of("imageap", Map.of("imageKey", "/images/pc/other/pt_xtx2_538_200.png"))));
		assertEquals(List.of(carousel, carousel), card.getProxy().actions("u"));
		card.click("content");
		assertEquals(List.of(DevportalNewPluginProperty.get("devportal_special_detail_url") + "?" + CHANNEL), card.getUrls());
	}

	@Test
	void formatKeepsBlankUrlsAndPicksTheLabelByLicenseModeType() {
		// Null stays null, and a blank URL comes back unchanged even when a separator is given.
		assertNull(ChanelLevelUtil.format(null));
		assertEquals(" ", ChanelLevelUtil.format(" ", "&"));
		// With no separator given, "?" is used.
		assertEquals("http://h/a?" + CHANNEL, ChanelLevelUtil.format("http://h/a"));
		try {
			// license.modeType "1" swaps the edition segment of the channel path; "&" is passed
			// because the URL already has a query.
			System.setProperty("license.modeType", "1");
			assertEquals("http://h/a?x=1&channel_level=" + URLEncoder.encode("金蝶AI苍穹|星空旗舰版|开发服务云|开发平台（New）|首页", StandardCharsets.UTF_8),
					ChanelLevelUtil.format("http://h/a?x=1", "&"));
		} finally {
			System.clearProperty("license.modeType");
		}
	}
}
