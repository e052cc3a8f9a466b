/*
 * Swaps the WeChat API for a recording stub, calls the helper's share methods and inspects the
 * last request the stub received: its transaction, scene, message title and description, and its
 * media object. The final boolean passed to shareText decides between the timeline scene and the
 * chat scene.
 */
package com.netease.pris.wxapi;

import android.content.Intent;

import com.netease.pris.atom.data.Subscribe;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing text and subscriptions to WeChat: the request goes to the chosen scene, the text is cut
 * to 512 characters, and the returned id is the request's transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class WXShareHelperTest {

    /**
     * Accepts every call and keeps the last request it was sent, so the tests can read that
     * request after the helper returns.
     */
    static class RecordingApi implements IWXAPI {
        BaseReq sent;

        public boolean registerApp(String appId) {
            return true;
        }

        public boolean isWXAppInstalled() {
            return true;
        }

        public int getWXAppSupportAPI() {
            // The support level this stub reports; the supportsTimeline assertion depends on the
            // value returned here.
            return 0x21020001;
        }

        public boolean sendReq(BaseReq req) {
            sent = req;
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }

    @Test
    public void textGoesToTheTimelineCutTo512() {
        RecordingApi api = new RecordingApi();
        StringBuilder text = new StringBuilder();
        // 600 characters is more than 512, so the cut shows in the length of the text that is
        // sent.
        for (int i = 0; i < 600; i++) {
            text.append('x');
        }

        String transaction = WXShareHelper.shareText(api, null, text.toString(), true);

        SendMessageToWX.Req req = (SendMessageToWX.Req) api.sent;
        assertEquals(transaction, req.transaction);
        assertTrue(transaction.startsWith("text"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The text is cut to exactly 512 characters, and the title is set to an empty string.
        assertEquals(512, ((WXTextObject) req.message.mediaObject).text.length());
        assertEquals("", req.message.title);
        assertTrue(WXShareHelper.supportsTimeline(api));
    }

    @Test
    public void textWithoutTimelineGoesToAChat() {
        RecordingApi api = new RecordingApi();

        // The text is null here and is expected to arrive as an empty string in the text object.
        WXShareHelper.shareText(api, "t", null, false);

        SendMessageToWX.Req req = (SendMessageToWX.Req) api.sent;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("", ((WXTextObject) req.message.mediaObject).text);
    }

    @Test
    public void subscriptionGoesToAChatAsItsSourcePage() {
        RecordingApi api = new RecordingApi();

        // Both final flags are false, and the request is expected to go to a chat as a webpage
        // whose URL ends in "/source/" followed by the subscription id.
        String transaction = WXShareHelper.shareSubscribe(api, new Subscribe("s1", "Morning news"), "read this", null, false, false);

        SendMessageToWX.Req req = (SendMessageToWX.Req) api.sent;
        assertEquals(transaction, req.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Morning news", req.message.title);
        assertEquals("read this", req.message.description);
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/source/s1"));
    }
}
