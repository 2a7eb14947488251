/*
 * Form plugin for the recommended-course card. It sets two course images when new data is created
 * and opens external course pages when a control is clicked. Each target URL is read from
 * DevportalNewPluginProperty and passed through ChanelLevelUtil.format to add channel_level before
 * openUrl.
 */
package kd.bos.newdevportal.home.index;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.newdevportal.config.DevportalNewPluginProperty;

/**
 * 推荐课程
 */
public class LessonCarPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each label is registered together with its panel, so clicking either opens the same
        // link. Controls missing from this list never reach click.
        this.addClickListeners("labelap1", "labelap12", "flexpanelap4", "flexpanelap42", "btnmore");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Image paths are relative resource paths. Both images are set every time a new data model
        // is created.
        IImage imageap = this.getControl("imageap");
        imageap.setUrl("images/pc/other/pt_gfjq_192_128.png");
        IImage imageap1 = this.getControl("imageap1");
        imageap1.setUrl("images/pc/other/pt_gzpz_192_128.png");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // A key that matches no case falls through the switch and does nothing.
        switch (key){

            case "labelap1" :
            case "flexpanelap4" :
                this.getView().openUrl(ChanelLevelUtil.format(DevportalNewPluginProperty.get("kingdee_junior_engineer_url")));
                break;
            case "labelap12" :
            case "flexpanelap42" :
                this.getView().openUrl(ChanelLevelUtil.format(DevportalNewPluginProperty.get("kingdee_advanced_engineer_url")));
                break;
            case "btnmore" :
                // The more-courses URL is joined with "&", so its configured value is expected to
                // already carry a query string. The other two links use "?".
                this.getView().openUrl(ChanelLevelUtil.format(DevportalNewPluginProperty.get("more_course_url"), "&"));
                break;
        }
    }
}
