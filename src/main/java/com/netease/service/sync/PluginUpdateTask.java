/*
 * Asks the server which plugins have newer versions: execute posts device details plus the name
 * and version of each locally known plugin, and onBackgroundMessage parses the reply into a list
 * of PlugInfo objects delivered through notifySuccess. The map passed to the constructor serves
 * both steps, first as the request payload and then as the local side of the version comparison.
 */
package com.netease.service.sync;

import android.content.Context;
import android.os.Build;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.ProtocolRequest;
import com.netease.settings.AppPrefs;
import com.netease.util.PDEEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdateTask extends ProtocolRequest {
    private Map<String, PlugInfo> pluginsByName;

    public PluginUpdateTask(Map<String, PlugInfo> plugins) {
        super(1700);
        pluginsByName = plugins;
    }

    @Override
    public void execute() {
        // With nothing to report no request is sent at all; the task fails and ends at once.
        if (pluginsByName == null || pluginsByName.isEmpty()) {
            notifyFailure(0, null);
            finish();
            return;
        }
        Context context = ShareTextHelper.getContext();
        BaseRequest request = new PrisRequest("/getNewPlugin.atom",
                HttpMethod.POST);
        JSONObject params = new JSONObject();
        StringEntity entity;
        try {
            params.put("softversion", ScreenUtils.getSoftVersion(context));
            params.put("cpu", PDEEngine.getCpuArchName());
            params.put("_product", "PRIS");
            params.put("_pf", "android");
            params.put("_sdk", String.valueOf(PrisDeviceInfo.getSdkVersion()));
            params.put("_pv", PrisDeviceInfo.getProductVersion(context));
            params.put("_mid", DensityUtil.getMachineId(context));
            params.put("_model", Build.MODEL);
            params.put("_res", ScreenUtils.getScreenResolution(context));
            JSONArray jsons = new JSONArray();
            for (PlugInfo info : pluginsByName.values()) {
                JSONObject plugin = new JSONObject();
                plugin.put("plugname", info.plugName);
                plugin.put("plugversion", info.version);
                jsons.put(plugin);
            }
            // A "vflynote" entry with version "1" is appended even when the map lacks it; the
            // reply handler treats that name specially when no local entry matches.
            JSONObject plugin = new JSONObject();
            plugin.put("plugname", "vflynote");
            plugin.put("plugversion", "1");
            jsons.put(plugin);
            params.put("plug", jsons);
            // Either exception below leaves entity null, which the following branch turns into a
            // failure and finish.
            entity = new StringEntity(params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            entity = null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            entity = null;
        }
        if (entity != null) {
            request.setEntity(entity);
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    public DeliveryTask createDelivery(Object request, int requestId, int taskId) {
        return new DeliveryTask(this, request, requestId, taskId);
    }

    /**
     * Serves as the failure path for replies that are not strings; it reports failure whatever the
     * body holds.
     */
    @Override
    protected void onMessage(int requestId, Object body) {
        notifyFailure(0, null);
    }

    @Override
    protected void onBackgroundMessage(int requestId, Object body) {
        // The body must be the raw JSON text of an array of plugin objects.
        if (body == null || !(body instanceof String)) {
            onMessage(0, null);
        } else {
            ArrayList<PlugInfo> resultInfos = new ArrayList<PlugInfo>();
            JSONArray jsonStr;
            try {
                jsonStr = new JSONArray((String) body);
                for (int i = 0; i < jsonStr.length(); i++) {
                    PlugInfo info = PlugInfo.fromJson((JSONObject) jsonStr
                            .get(i));
                    // Remote entries are matched to local plugins by plugName. One with no local
                    // entry is not returned, except that for "vflynote" its download URL is saved
                    // to preferences.
                    PlugInfo plugInfo = pluginsByName.get(info.plugName);
                    // 本地没有该插件但远程服务器上有
                    if (plugInfo == null) {
                        if ("vflynote".equalsIgnoreCase(info.plugName)) {
                            AppPrefs.setVflyNotePlugInfo(info.downloadUrl);
                        }
                    } else {
                        // Example: local version 3, remote version 5 with forceLevel 0 gives
                        // forceLevel 1 and version 5. Local 5, remote 3: applyVersionStatus
                        // changes nothing, then version and forceLevel are copied from the local
                        // entry, so a returned version is never below the installed one.
                        if (info != null) {
                            applyVersionStatus(info, plugInfo.version);
                            if (plugInfo.version > info.version) {
                                info.version = plugInfo.version;
                                info.forceLevel = plugInfo.forceLevel;
                            }
                            resultInfos.add(info);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop, but the entries collected so far are still
                // reported below as a success.
                e.printStackTrace();
            }
            notifySuccess(0, resultInfos);
        }
    }

    /**
     * Sets forceLevel on the remote info from the installed version: -1 when the installed version
     * is 0 or less, kept as is when the server sent 2, 1 when the remote is newer and 0 when
     * equal; when the remote is older it is left unchanged here.
     */
    private void applyVersionStatus(PlugInfo plugInfo, int version) {
        if (version <= 0) {
            plugInfo.forceLevel = -1;
            return;
        }
        if (plugInfo.forceLevel == 2) {
            return;
        }
        if (plugInfo.version > version) {
            plugInfo.forceLevel = 1;
        } else if (plugInfo.version == version) {
            plugInfo.forceLevel = 0;
        }
    }
}
