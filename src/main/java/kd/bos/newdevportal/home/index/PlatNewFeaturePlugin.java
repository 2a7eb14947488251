/*
 * Form plugin for the platform new-feature card. It fills a message carousel by sending a client
 * "u" action. The action is sent once when new data is created and again from a client callback
 * 300 ms later. Clicking the content control opens the feature detail page with a channel_level
 * parameter added.
 */
package kd.bos.newdevportal.home.index;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.newdevportal.config.DevportalNewPluginProperty;

/**
 * 平台新功能
 */
public class PlatNewFeaturePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("content");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.sendUAction();
        // Registers a one-off "updatecarousel" callback after 300 ms. clientCallBack resends the
        // same carousel data, so the client receives it twice.
        this.getView().addClientCallBack("updatecarousel", 300);
    }


    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // Callbacks with any other name are ignored.
        if ("updatecarousel".equals(e.getName())) {
            this.sendUAction();
        }
    }


    /**
     * Builds the update payload for control messagecarouselcontainerap. Its "data" entry is a list
     * with one map per image, and each map sends the child control imageap the prop {imageKey:
     * path}. With the single path here, the list holds exactly one entry.
     */
    private void sendUAction() {
        List<Map<String, Object>> list = new ArrayList<>(1);
        Map<String, Object> imagePropMap = null;
        Map<String, Object> controlMap = null;
        String[] urls = {"/images/pc/other/pt_xtx2_538_200.png"};
        for (int i = 0; i < urls.length; ++i) {
            controlMap = new HashMap<>(4);
            imagePropMap = new HashMap<>(2);
            imagePropMap.put("imageKey", urls[i]);
            controlMap.put("imageap", imagePropMap);
            list.add(controlMap);
        }

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", list);
        dataMap.put("k", "messagecarouselcontainerap");
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        proxy.addAction("u", dataMap);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key){
            case "content" :
                // Joined with "?", so the configured detail URL should carry no query string.
                this.getView().openUrl(ChanelLevelUtil.format(DevportalNewPluginProperty.get("devportal_special_detail_url")));
                break;
        }
    }
}
