/*
 * Fetches the service configuration and applies it to global URLs, preferences and tracking flags,
 * then releases work that was waiting for it. execute() sends a background, silent request for the
 * service URL document. With mode 2 it uses an absolute HTTPS base; otherwise it uses a relative
 * path. onResponseParsed passes the feed to applyConfig. When onMessage arrives in mode 2, the
 * request switches to mode 1 and runs again. Otherwise the optional CallbackTask is resubmitted,
 * and is also given a delivery and finished.
 */
package com.netease.service.task;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.xml.AtomElement;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.SelfTrumpetADInfo;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.stat.ActionTracker;
import com.netease.settings.AppPrefs;

import java.util.List;

public class ConfigRequest extends ProtocolRequest {
    /**
     * Optional task that waits for the configuration. It is resubmitted to its manager once a
     * background message arrives, unless it has been cancelled.
     */
    CallbackTask task;

    BaseRequest request;

    /**
     * 0 from create(), 2 from createDefault(), and 1 after the mode-2 request has been retried.
     * Mode 1 also makes applyConfig point the HTTPS URL at the plain URL.
     */
    int mode;

    /**
     * Starts in mode 2, so the first attempt uses the absolute HTTPS URL and onMessage retries
     * once with the relative path.
     */
    public static ConfigRequest createDefault() {
        ConfigRequest ret = new ConfigRequest(0, null);
        ret.mode = 2;
        return ret;
    }

    /**
     * Leaves mode at 0, so this request goes straight to the relative path and never retries.
     */
    public static ConfigRequest create(CallbackTask requestTask) {
        return new ConfigRequest(0, requestTask);
    }

    protected ConfigRequest(int taskId, CallbackTask task) {
        super(taskId);
        this.task = task;
    }

    @Override
    public void onResponseParsed(FeedResponse lhs) {
        // applyConfig returns early on a null response or feed.
        applyConfig(lhs);

        if (lhs.feed != null) {
        }
    }

    @Override
    public void execute() {
        PrisRequest request = null;
        switch (getTaskId()) {
        case 0:
            // Only task id 0 builds a request. Any other id leaves it null and the task just
            // finishes.
            if (mode == 2)
                request = new PrisRequest(UrlConstants.EASYREAD_HTTPS_URL
                        + "/getServiceUrl.atom");
            else
                request = new PrisRequest("/getServiceUrl.atom");
            break;
        }

        if (request == null) {
            finish();
        } else {
            this.request = request;
            // Marked background and silent, so this fetch runs as a background request.
            this.request.setBackground(true);
            this.request.setSilent(true);
            sendRequest(this.request);
        }
    }

    /**
     * Reads each optional child element of the feed. An absent element leaves the matching
     * preference unchanged, with two exceptions: stat flags are always rewritten, and service URLs
     * are always saved once the feed is non-null.
     */
    void applyConfig(FeedResponse lhs) {
        if (lhs == null) {
            return;
        }
        if (lhs.feed == null) {
            return;
        }
        String baseUrl = lhs.feed.getAttribute("base");
        if (!TextUtils.isEmpty(baseUrl) && URLUtil.isNetworkUrl(baseUrl)) {
            UrlConstants.EASYREAD_URL = baseUrl;
            UrlConstants.EASYREAD_HTTPS_URL = baseUrl.replace("http://", "https://");
        }
        // Runs whether or not a base was received, so in mode 1 HTTPS traffic uses the plain URL.
        if (mode == 1) {
            UrlConstants.EASYREAD_HTTPS_URL = UrlConstants.EASYREAD_URL;
        }
        
        PrisConfig.saveServiceUrls(ShareTextHelper.getContext(), lhs.feed.getLinks(), null);
        AppPrefs.setServiceUrlUpdated(System.currentTimeMillis());
        // Tasks that waited for the service urls can run now.
        ServiceFacade.getInstance().notifyDefaultState();


        AtomElement statControl = lhs.feed.getChild("pris:statcontrol");
        // Starts at 0, so a feed without statcontrol clears any flags stored earlier.
        int flags = 0;
        if (statControl != null) {
            List<AtomElement> counters = statControl.getChildren("c");
            if (counters != null) {
                for (AtomElement c : counters) {
                    int type = c.getInt("k", 0);
                    String v = c.getAttribute("v");
                    // Only counters whose v is exactly "1" set a bit. Keys outside 1 to 5 are
                    // ignored.
                    if (!"1".equals(v))
                        continue;

                    // Key k sets bit 1 << (k - 1). For example, counters k=2 and k=5 with wifionly
                    // "1" give 0x02 | 0x10 | 0x100 = 0x112.
                    switch (type) {
                    case 1:
                        flags |= 0x01;
                        break;
                    case 2:
                        flags |= 0x02;
                        break;
                    case 3:
                        flags |= 0x04;
                        break;
                    case 4:
                        flags |= 0x08;
                        break;
                    case 5:
                        flags |= 0x10;
                        break;
                    }
                }
            }
            if ("1".equals(statControl.getAttribute("wifionly")))
                flags |= 0x100;
        }
        AtomElement crashReport = lhs.feed.getChild("pris:crash");
        if (crashReport != null) {
            // Reporting is enabled only when v equals 1. A missing v reads as 0 and disables it.
            int v = crashReport.getInt("v", 0);
            CrashReportTask.setReportEnabled(v == 1);
        }
        AtomElement otherCtr = lhs.feed.getChild("pris:othercontrol");
        if (otherCtr != null) {
            AppPrefs.setVRate1(otherCtr.getFloat("vrate1", 0f));
            AppPrefs.setVRate2(otherCtr.getFloat("vrate2", 0f));
            AppPrefs.setVBigRate1(otherCtr.getFloat("vbigrate1", 0f));
            AppPrefs.setVBigRate2(otherCtr.getFloat("vbigrate2", 0f));

            // Several of these flags are true when the attribute is 0 and some when it is
            // non-zero. vweibodisable defaults to 1, so a missing attribute stores false.
            AppPrefs.setSelfRegEnable(otherCtr.getInt("vqiandao", 0) == 0);
            AppPrefs.setOtherVweiboDisable(otherCtr.getInt("vweibodisable", 1) == 0);
            AppPrefs.setOtherVr(otherCtr.getInt("vr", 0) == 0);
            AppPrefs.setOtherVc(otherCtr.getInt("vc", 0) == 0);
            AppPrefs.setOtherYd(otherCtr.getInt("vyoudaonote", 0) != 0);
            AppPrefs.setReadBookTimesInfo(otherCtr.getInt("vreadtimes", 0));
            AppPrefs.setBrowseNewsCountInfo(otherCtr.getInt("vviewnews", 0));
            AppPrefs.setOtherV3net(otherCtr.getInt("v3net", 0)!=0);
            AppPrefs.setOtherBookmarkAd(otherCtr.getInt("vbookmarkAd", 0) == 0);
            // Defaults to 1, so auto upgrade stays on unless the attribute is present and differs
            // from 1.
            AppPrefs.setOtherAutoUpgrade(otherCtr.getInt("vAutoUpgrade", 1) == 1);
        }

        //store select read taste
        AtomElement featureControl = lhs.feed.getChild("pris:featurecontrol");
        if (featureControl != null) {
            AtomElement tasteElement=featureControl.getChild("store_select_read_taste");
            if(tasteElement!=null){
                AppPrefs.setStoreSelectReadTaste(tasteElement.getIntValue(0)==1);
            }
        }
        // Stored in preferences and pushed to ActionTracker at the same point, so both hold the
        // same value.
        AppPrefs.setStatControl(flags);
        ActionTracker.setFlags(flags);

        AtomElement text = lhs.feed.getChild("pris:text");
        if(text != null) {
        	AtomElement protectEye = text.getChild("protect_eye");
        	if(protectEye != null) {
        		// A missing label or desc attribute falls back to the app's string resources.
        		String easyEye = protectEye.getAttributeOrDefault("label", ShareTextHelper.getContext().getString(R.string.easyeye));
        		String easyEyeHint = protectEye.getAttributeOrDefault("desc", ShareTextHelper.getContext().getString(R.string.look_tired_and_try_easyeye));
        		AppPrefs.setEasyEyeText(easyEye);
        		AppPrefs.setEasyEyeHint(easyEyeHint);
        	}
        }

        AtomElement elm = lhs.feed.getChild("pris:accountPageAd");
        if(elm != null) {
            SelfTrumpetADInfo info = new SelfTrumpetADInfo();
            AtomElement pAction = elm.getChild("p_action");
            if(pAction != null)
            {
                // A non-numeric p_action is caught and printed, and the action is left unset while
                // the other fields are still filled.
                try {
                    info.setAction(Integer.parseInt(pAction.getText()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AtomElement pId = elm.getChild("p_id");
            if(pId != null)
            {
                String pIdString = pId.getText();
                // Empty texts are skipped here and for each child below, so the info keeps
                // whatever default it has for that field.
                if (!TextUtils.isEmpty(pIdString)) {
                    info.setPId(pIdString);
                }
            }
            AtomElement url = elm.getChild("url");
            if(url != null)
            {
                String urlString = url.getText();
                if (!TextUtils.isEmpty(urlString)) {
                    info.setUrl(urlString);
                }
            }
            AtomElement template = elm.getChild("template");
            if(template != null)
            {
                String templateString = template.getText();
                if (!TextUtils.isEmpty(templateString)) {
                    info.setTemplate(templateString);
                }
            }
            AtomElement id = elm.getChild("id");
            if(id != null)
            {
                String idString = id.getText();
                if (!TextUtils.isEmpty(idString)) {
                    info.setId(idString);
                }
            }
            AtomElement text_ = elm.getChild("text");
            if(text_ != null)
            {
                String textString = text_.getText();
                if (!TextUtils.isEmpty(textString)) {
                    info.setText(textString);
                }
            }
            AtomElement bgPic = elm.getChild("bgPic");
            if(bgPic != null)
            {
                String bgPicString = bgPic.getText();
                if (!TextUtils.isEmpty(bgPicString)) {
                    info.setBgPicUrl(bgPicString);
                }
            }
            AtomElement ndbgPic = elm.getChild("nbgPic");
            if(ndbgPic != null)
            {
                String nDbgPicString = ndbgPic.getText();
                if (!TextUtils.isEmpty(nDbgPicString)) {
                    info.setNightBgPicUrl(nDbgPicString);
                }
            }
            // Stored as a JSON string that replaces the previous ad content whenever the element
            // is present.
            AppPrefs.setSelfTrumpetAdContent(info.getJSONObject().toString());
        }
    }

    @Override
    protected void onBackgroundMessage(int messageId, Object message) {
        super.onBackgroundMessage(messageId, message);
        // Runs after the superclass handling. A cancelled task, or one with no manager, is not
        // resubmitted.
        if (task != null && !task.isCancelled()) {
            if (task.getManager() != null) {
                task.getManager().submit(task);
            }
        }
    }
    @Override
    protected void onMessage(int messageId, Object message) {
        // The first message in mode 2 triggers a single retry in mode 1 with the relative path.
        // Superclass handling and the task delivery are skipped for that first message.
        if (mode == 2) {
            mode = 1;
            execute();
        } else {
            super.onMessage(messageId, message);
            if (task != null && !task.isCancelled()){
                // The waiting task receives a delivery with message id 1 and priority 10001 from
                // this request's manager, and is then finished.
                getManager().submit(task.createDelivery(null, 1, 10001));
                task.finish();
            }
        }
    }
}
