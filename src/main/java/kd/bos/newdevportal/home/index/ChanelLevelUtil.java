/*
 * Appends a URL-encoded channel_level query parameter to a URL. The label is a localized channel
 * path, and the license mode type decides which of two labels is used.
 */
package kd.bos.newdevportal.home.index;

import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.license.api.ILicenseService;
import kd.bos.service.ServiceFactory;

public class ChanelLevelUtil {

    private static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";


    /**
     * Returns a blank or null url unchanged. Otherwise it returns url + join + "channel_level=" +
     * the encoded label. For example, format("a?x=1", "&") gives "a?x=1&channel_level=…".
     */
    public static String format(String url, String join) {
        if (StringUtils.isBlank(url)) {
            return url;
        }

        String chanelLevel = URLEncoder.encode(ResManager.loadKDString("金蝶AI苍穹|苍穹社区版|开发服务云|开发平台（New）|首页", "ChanelLevelUtil_0", BOS_DEVPORTAL_NEW_PLUGIN));
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modeType = licenseService.getModeType();
        // Mode type 1 swaps in the ChanelLevelUtil_1 text. Any other value keeps
        // ChanelLevelUtil_0.
        if (modeType == 1) {
            chanelLevel = URLEncoder.encode(ResManager.loadKDString("金蝶AI苍穹|星空旗舰版|开发服务云|开发平台（New）|首页", "ChanelLevelUtil_1", BOS_DEVPORTAL_NEW_PLUGIN));
        }
        url += join + "channel_level=" + chanelLevel;
        return url;
    }


    /**
     * Joins with "?", so url must not already contain a query string.
     */
    public static String format(String url) {
        return format(url, "?");
    }


}
