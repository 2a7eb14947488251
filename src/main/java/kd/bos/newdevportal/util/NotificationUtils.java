/*
 * "Coming soon" handling of the portal: while the switch is on, unreleased entries show a tip
 * instead of opening.
 */
package kd.bos.newdevportal.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class NotificationUtils {
	/**
	 * Off (the default; on with -Ddevportal.tobecontinued=true): every entry opens normally.
	 */
	public static boolean isTobeContinued = Boolean.getBoolean("devportal.tobecontinued");

	private NotificationUtils() {
	}

	public static void showToBeContinuedNotification(IFormView view) {
		view.showTipNotification(ResManager.loadKDString("敬请期待。", "NotificationUtils_0", "bos-devportal-new-plugin"));
	}
}
