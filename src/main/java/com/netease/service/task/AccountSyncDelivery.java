/*
 * Turns the raw sync answer, a byte array or a stream, into a list of local accounts to send back.
 * The parser callbacks build one LoginResult per account element and keep the last one for each
 * source. Each server account is then compared with the stored account of the same source.
 * Depending on the outcome, the store is updated, the stored entry is deleted, or the local copy
 * is queued. Stored accounts that are handled along the way are removed from the working map, so a
 * query pass can return whatever remains. The issuing AccountSyncTask supplies the task type and
 * the addIfValid check that decides which accounts are queued.
 */
package com.netease.service.task;

import com.netease.service.mblog.base.LoginResult;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.image.DensityUtil;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.xml.AtomElement;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Parses the sync XML response, merges server accounts with the locally stored ones, and leaves
 * the accounts to upload as the data.
 */
class AccountSyncDelivery extends DeliveryTask {

    /**
     * The issuing task: its type (700 and 701 are tested here) steers the merge, and its
     * addIfValid decides which accounts enter the result.
     */
    final AccountSyncTask msgCenter;

    /**
     * Delegate, data, error and HTTP code go to DeliveryTask; toText later reads that data and
     * replaces it with the merged list.
     */
    public AccountSyncDelivery(AccountSyncTask issuer, CallbackTask delegate, Object data, int error, int httpcode) {
        super(delegate, data, error, httpcode);
        msgCenter = issuer;
    }

    @Override
    public void toText() {
        // Null data or an unexpected type leaves the data unchanged.
        if (getData() == null)
            return;

        InputStream content = null;

        if (getData() instanceof byte[]) {
            content = new ByteArrayInputStream((byte[]) getData());
        }
        else if (getData() instanceof InputStream) {
            content = (InputStream) getData();
        }
        else {
            return;
        }

        // Filled by the parser callbacks, one entry per source, and read only after parse returns.
        final HashMap<String, LoginResult> logins = new HashMap<String, LoginResult>();

        try {
            XmlParseHandler parser = new XmlParseHandler(new XmlNodeFilter() {

                // The account being built; each info element writes into whichever account element
                // opened last.
                LoginResult current = null;

                @Override
                public AtomElement createChild(AtomElement parent, String name, int index) {
                    return new AtomElement(name);
                }

                int infoCount = 0;

                @Override
                public boolean onChildStart(AtomElement parent, AtomElement node, int index) {
                    if ("account".equalsIgnoreCase(node.getName())) {
                        String accountType = node.getAttribute("type");
                        if (accountType != null) {
                            // The type attribute is lower-cased before it is mapped to a source
                            // id, so "SINA" and "sina" map to the same source.
                            current = new LoginResult(WeiboAccount.getSourceId(accountType.toLowerCase()));
                            // A missing "ts" or "ver" attribute defaults to 1.
                            current.setTimestamp(node.getAttributeLong("ts", (long) 1));
                            current.setVersion(node.getIntAttribute("ver", 1));
                            infoCount = 0;
                            // An account counts as logged out until at least one info child is
                            // seen.
                            current.setLoggedOut(true);
                        }
                    }
                    else if ("info".equalsIgnoreCase(node.getName())) {
                        infoCount += 1;
                        if (infoCount > 0) {
                            current.setLoggedOut(false);
                        }
                        else {
                            current.setLoggedOut(true);
                        }

                        // Each info element sets at most one field. When id is "id", v becomes the
                        // user id and k is not checked. Otherwise k names the field: "token" and
                        // "urs" both set the token, "token_secret" and "password" both set the
                        // secret, and unknown keys are ignored.
                        String id = node.getAttribute("id");
                        String k = node.getAttribute("k");
                        String v = node.getAttribute("v");
                        if ("id".equalsIgnoreCase(id)) {
                            current.setUserId(v);
                        }
                        else if ("token".equalsIgnoreCase(k) || "urs".equalsIgnoreCase(k)) {
                            current.setToken(v);
                        }
                        else if ("token_secret".equalsIgnoreCase(k) || "password".equalsIgnoreCase(k)) {
                            current.setTokenSecret(v);
                        }
                        else if ("nickname".equalsIgnoreCase(k)) {
                            current.setNickname(v);
                        }
                        else if ("profile_url".equalsIgnoreCase(k)) {
                            current.setProfileUrl(v);
                        }
                        else if ("image_url".equalsIgnoreCase(k)) {
                            current.setImageUrl(v);
                        }
                    }
                    return false;
                }

                @Override
                public boolean onChildEnd(AtomElement parent, AtomElement node, int index) {
                    // Only account elements closed at index 1 are stored, keyed by source. A
                    // repeated source replaces the earlier entry.
                    if (index == 1) {
                        if ("account".equalsIgnoreCase(node.getName())) {

                            // An empty nickname falls back to the user id.
                            if (DensityUtil.isEmpty(current.getNickname())) {
                                current.setNickname(current.getUserId());
                            }

                            // The key is the source id as a string, the same form used below to
                            // look up the stored accounts.
                            logins.put(String.valueOf(current.getSource()), current);
                        }
                    }
                    return false;
                }

                @Override
                public boolean onRootStart(AtomElement node) {
                    return false;
                }

                @Override
                public boolean onRootEnd(AtomElement node) {
                    return false;
                }
            });
            parser.parse(content);

            // Holds the local accounts chosen to send back; it may stay empty, and it is set as
            // the data even then.
            ArrayList<LoginResult> rets = new ArrayList<LoginResult>();

            // 本地账号
            HashMap<String, LoginResult> accounts = WeiboAccountStore.getLoginsByType(ShareTextHelper.getContext(), ServiceFacade
                    .getInstance().getUserName());

            // The outer branch needs at least one parsed server account; the inner split depends
            // on whether any account is stored locally.
            if (logins != null && logins.size() > 0) {

                if (accounts != null && accounts.size() > 0) {
                    for (LoginResult info : logins.values()) {

                        // 过滤不参与同步的账号
                        if (info.getSource() == -2) {
                            continue;
                        }

                        if (info.getSource() == -4) {
                            continue;
                        }

                        // A server account with no stored counterpart is saved only if its version
                        // equals the type value for its source and at least one info element was
                        // seen. It is never queued.
                        LoginResult local = accounts.get(String.valueOf(info.getSource()));
                        if (local == null) {
                            // 如果在客户端不存在此账号
                            // 1.查看是否是对应着正确的accountType
                            // 2.查看此帐号是否是登出状态
                            if (info.getVersion() == WeiboAccount.getSourceType(info.getSource())) {
                                if (!info.isLoggedOut()) {
                                    WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(),
                                            info);
                                }
                            }
                            continue;
                        }

                        // 以下账号类型与当前登录方式的组合不做同步
                        if (local.getSource() == -5
                                && ServiceFacade.getInstance().getLoginTypeCode() == 1) {
                            // For these four pairs of source and login type, the stored entry is
                            // only dropped from the map: nothing is saved, deleted or queued, so
                            // the account is also left out of a query pass's leftovers.
                            accounts.remove(String.valueOf(local.getSource()));
                            continue;
                        }

                        if (local.getSource() == 3
                                && ServiceFacade.getInstance().getLoginTypeCode() == 2) {
                            accounts.remove(String.valueOf(local.getSource()));
                            continue;
                        }

                        if (local.getSource() == 2
                                && ServiceFacade.getInstance().getLoginTypeCode() == 3) {
                            accounts.remove(String.valueOf(local.getSource()));
                            continue;
                        }

                        if (local.getSource() == 15
                                && ServiceFacade.getInstance().getLoginTypeCode() == 5) {
                            accounts.remove(String.valueOf(local.getSource()));
                            continue;
                        }

                        // At equal versions an upload pass always applies the server copy.
                        // Otherwise the newer timestamp wins. Example: server ts 200 and local ts
                        // 100 applies the server copy, while the reverse queues the local one.
                        // Equal timestamps change nothing.
                        if (info.getVersion() == local.getVersion()) {

                            if (msgCenter.getTaskType() == 701
                                    || info.getTimestamp() > local.getTimestamp()) {
                                // When the server copy wins, a logged-out server entry deletes the
                                // stored account of that source; otherwise the server copy
                                // overwrites it.
                                if (info.isLoggedOut()) {
                                    // 删除此账号
                                    WeiboAccountStore.deleteLogin(ShareTextHelper.getContext(), info.getSource());
                                }
                                else {
                                    // 更新
                                    WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(),
                                            info);
                                }
                            }
                            else if (info.getTimestamp() < local.getTimestamp()) {
                                msgCenter.addIfValid(rets, local);
                            }

                        }
                        else if (info.getVersion() < local.getVersion()) {
                            // An older server version queues the local copy whatever the
                            // timestamps are. A newer server version changes nothing, but the
                            // entry is still removed from the map below.
                            msgCenter.addIfValid(rets, local);
                        }

                        // 移除同步账号
                        accounts.remove(String.valueOf(local.getSource()));
                    }

                    // Only a query pass returns the local accounts the server did not list.
                    if (msgCenter.getTaskType() == 700) {
                        // The leftovers are stored accounts the server did not list, plus those of
                        // sources -2 and -4, whose server entries were skipped before the removal
                        // step; addIfValid still filters each one.
                        if (accounts.size() > 0) {
                            // 剩余的本地账号加入返回列表
                            Collection<LoginResult> loginInfos = accounts.values();
                            for (LoginResult info : loginInfos) {
                                msgCenter.addIfValid(rets, info);
                            }
                        }
                    }
                }
                else if (logins != null && logins.size() > 0) {
                    // Reached when nothing is stored locally: server accounts pass the same
                    // version and logged-out checks as above and are saved, and nothing is queued.
                    for (LoginResult info : logins.values()) {
                        // 过滤不参与同步的账号
                        if (info.getSource() == -2) {
                            continue;
                        }
                        if (info.getSource() == -4) {
                            continue;
                        }
                        if (info.getVersion() == WeiboAccount.getSourceType(info.getSource())) {
                            if (!info.isLoggedOut()) {
                                WeiboAccountStore.saveLogin(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(),
                                        info);
                            }
                        }
                    }
                }
            }
            else if (msgCenter.getTaskType() == 700) {
                // With no server accounts, only a query pass returns anything: every stored
                // account that addIfValid accepts.
                if (accounts != null && accounts.size() > 0) {
                    // 本地账号全部加入返回列表
                    Collection<LoginResult> loginInfos = accounts.values();
                    for (LoginResult info : loginInfos) {
                        msgCenter.addIfValid(rets, info);
                    }
                }
            }

            // This list is what AccountSyncTask.onSuccess receives; if it is non-empty, an upload
            // follows.
            setData(rets);
        } catch (Exception e) {
            // Any parse or store error skips setData, so the raw data stays in place.
            this.update(1, 0);
        }
    }
}
