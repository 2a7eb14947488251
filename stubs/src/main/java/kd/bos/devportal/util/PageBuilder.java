// Stand-in of the host platform: rules for the number and name of a new page.
package kd.bos.devportal.util;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PageBuilder {
	private static final String PROJECT = "bos-devportal-plugin";
	private static final int MAX_NUMBER = 36;
	private static final int MAX_NAME = 50;

	/**
	 * The problems found, one a line, empty when there is none: the number is required, at most 36 letters, digits or
	 * underscores starting with a letter, and (unless allowExisting) not used by a form yet; the name is required, at
	 * most 50 characters.
	 */
	public static StringBuilder validateNameAndNumber(String number, ILocaleString name, boolean allowExisting) {
		StringBuilder msg = new StringBuilder();
		if (number == null || number.isBlank()) {
			line(msg, ResManager.loadKDString("请输入编码。", "PageBuilder_0", PROJECT));
		} else if (number.length() > MAX_NUMBER || !number.matches("[a-zA-Z][a-zA-Z0-9_]*")) {
			line(msg, ResManager.loadKDString("编码只能由字母、数字和下划线组成，以字母开头，不超过%s个字符。", "PageBuilder_1", PROJECT, MAX_NUMBER));
		} else if (!allowExisting && exists(number)) {
			line(msg, ResManager.loadKDString("编码“%s”已被使用，请更换编码。", "PageBuilder_2", PROJECT, number));
		}
		String text = name == null ? null : name.getLocaleValue();
		if (text == null || text.isBlank()) {
			line(msg, ResManager.loadKDString("请输入名称。", "PageBuilder_3", PROJECT));
		} else if (text.length() > MAX_NAME) {
			line(msg, ResManager.loadKDString("名称不能超过%s个字符。", "PageBuilder_4", PROJECT, MAX_NAME));
		}
		return msg;
	}

	/** Whether a form (host table bos_formmeta) already has the number, ignoring case. */
	static boolean exists(String number) {
		return DB.query(DBRoute.meta, "select 1 from bos_formmeta where lower(number) = lower(?)", new Object[] { number },
				rs -> rs.next());
	}

	private static void line(StringBuilder msg, String text) {
		msg.append(msg.length() > 0 ? "\n" : "").append(text);
	}
}
