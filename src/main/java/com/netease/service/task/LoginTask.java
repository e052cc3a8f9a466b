/*
 * Logs in by sending a session request with the given user id and password. The background
 * response may replace the id with the one from the feed's "pris:urs" element and supplies the
 * display name and icon. Unless the task was cancelled, the credentials are then stored. For an
 * account not seen before, local favorites, weibo account, subscribed books and book rows are
 * first copied into it. ServiceFacade.onCleanup runs after onMessage, on cancel and when config
 * loading fails; the background path does not call it.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.FavoriteDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.xml.AtomElement;

public class LoginTask extends ProtocolRequest {

    String userId;
    String password;
    int callbackCode;
    com.netease.framework.http.BaseRequest request;

    public LoginTask(String username, String password, int code) {
        super(1);

        this.userId = username;
        this.password = password;
        callbackCode = code;
    }

    @Override
    public void onMessage(int platform, Object data) {
        // A 403 becomes a failure with no reason instead of going to the parent's handling.
        if (platform == 403) {
            notifyFailure(platform, null);
        } else {
            super.onMessage(platform, data);
        }

        // Cleanup runs after either branch.
        ServiceFacade.getInstance().onCleanup();
    }

    @Override
    protected void onBackgroundMessage(int platform, Object data) {
        String userName = null;
        String icon = null;
        if (data != null && data instanceof FeedResponse) {
            FeedResponse response = (FeedResponse)data;
            // A non-empty server id overrides the typed username, so all storage below keys on the
            // server's id.
            if (response.feed != null) {
                AtomElement element = response.feed.getChild("pris:urs");
                if (element != null) {
                    String userId = element.getAttribute("id");
                    if (!TextUtils.isEmpty(userId)) {
                        this.userId = userId;
                    }
                }
                element = response.feed.getChild("userinfo");
                if (element != null) {
                    AtomElement n = element.getChild("name");
                    if (n != null) {
                        userName = n.getText();
                    }

                    AtomElement iconElement = element.getChild("icon");
                    if (iconElement != null) {
                        icon = iconElement.getAttribute("href");
                    }
                }
            }
        }

        // A cancelled task stores nothing but still reports success below.
        if (!isCancelled()) {
            ServiceFacade.getInstance().setCredentials(this.userId, password);

            Context context = ShareTextHelper.getContext();
            // Checked before saveCredentials, so the lookup reflects the device state before this
            // login was recorded.
            boolean migrate = !AccountStore.hasAccount(context, this.userId);
            if (migrate) {
                FavoriteDao.copyFavorites(context, this.userId);
                PrisTaskManager.getInstance().uploadLocalFavorites();
                WeiboAccountStore.migrateAccount(context, this.userId);
                SubscribeDbManager.copyLocalBooksForAccount(this.userId);
                BookDao.copyBookRowsToAccount(context, this.userId);
            }

            // The migrate flag is passed on so a first-time account can be treated differently.
            PrisTaskManager.getInstance().refreshPushMessages(migrate);

            AccountStore.saveCredentials(context, this.userId, password);
            // userName and icon stay null when the feed lacked those elements, and are stored as
            // such.
            AccountStore.setNickname(userName);
            AccountStore.saveSetting(icon);
            BookDao.resetCaches();
            PrisTaskManager.getInstance().queryAccountSync();
        }

        notifySuccess(platform, callbackCode);
    }

    @Override
    public void execute() {
        // Without loaded config, the task fails with 10001, cleans up and stops before any
        // request.
        if (!PrisConfig.ensureLoaded()) {
            notifyFailure(10001, "");
            ServiceFacade.getInstance().onCleanup();
            finish();
            return;
        }

        request = ProtocolRequestFactory.createSessionRequest(userId, password);
        sendRequest(request);
    }

    @Override
    public void cancel() {
        super.cancel();
        ServiceFacade.getInstance().onCleanup();
    }
}
