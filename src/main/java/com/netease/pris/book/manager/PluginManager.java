/*
 * Keeps a registry of MIME handler entries, a table of plugin status built from those handlers,
 * and routes open requests to the handler that matches. Each handler is created fresh through its
 * no-argument constructor for every query or dispatch. Locally, each preferred entry gets a
 * version and priority from its handler, and the pair sets a force level. refresh sends that local
 * table to a remote request whose successful result replaces the table and marks it loaded.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.ActivityStack;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.activity.PlugDownloadActivity;
import com.netease.mime.BookMimeRegistry;
import com.netease.pris.book.model.MimeType;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PluginManager {

    /**
     * Created lazily by getInstance; the constructor itself already loads the module table.
     */
    private static PluginManager instance = null;

    private Context appContext;
    private String pluginRootDir;

    private ArrayList<MimeHandlerEntry> moduleInfos = BookMimeRegistry.rules;
    Hashtable<String, PlugInfo> pluginInfos = new Hashtable<String, PlugInfo>();

    boolean loaded = false;

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
            instance.appContext = ShareTextHelper.getContext();
            // Plugins live under "/data/data/<package>/plugin/", one folder per plugin name.
            instance.pluginRootDir = "/data/data/" + instance.appContext.getPackageName() + "/plugin/";
        }
        return instance;
    }

    public PluginManager() {
        this.reloadModules();
    }

    private void reloadModules() {
        if (moduleInfos == null)
            throw new NullPointerException("Please check ModuleInfos");

        pluginInfos.clear();
        Context ctx = ShareTextHelper.getContext();
        for (MimeHandlerEntry info : moduleInfos) {
            // Only preferred entries are tracked; entries sharing a label overwrite earlier ones
            // in the table.
            if (info.preferred) {
                PlugInfo pluginInfo = new PlugInfo();
                pluginInfo.version = invokeType(ctx, info.handlerClass,
                        info.inputType, info.desc);
                // A version of 0 or less, including the fallback when the handler cannot be
                // created, leaves the priority and force level at PlugInfo's defaults.
                if (pluginInfo.version > 0) {
                    pluginInfo.forceLevel = 0;
                    pluginInfo.priority = invokePriority(ctx, info.handlerClass,
                            info.inputType, info.desc);
                    // A reported version below the priority sets force level 2, for example
                    // version 1 with priority 3; otherwise level 0.
                    if (pluginInfo.version < pluginInfo.priority) {
                        pluginInfo.forceLevel = 2;
                    }
                }

                pluginInfo.plugName = info.label;
                pluginInfos.put(info.label, pluginInfo);
            }
        }
    }

    public boolean dispatch(Context ctx, MimeType input, MimeType output,
                            String desc, Intent intent) {
        if (moduleInfos == null)
            throw new NullPointerException("Please check ModuleInfos");

        for (MimeHandlerEntry info : moduleInfos) {
            // Output types match when both are null or equal; the first entry matching input,
            // output and desc wins, and no match returns false.
            if (info.inputType.equals(input) && (info.outputType == null ? output == null : info.outputType.equals(output))
                    && info.desc.equals(desc))
                return invokeDispatch(ctx, info.handlerClass, input, output,
                        desc, intent);
        }
        return false;
    }

    public void refresh(Context ctx) {
        reloadModules();
        // The request is skipped when no preferred module was found.
        if (pluginInfos.size() > 0)
            ServiceFacade.getInstance().sendMapRequest(downloadListener,
                    pluginInfos);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public PlugInfo getPluginInfo(String pluginName) {
        // A null name returns null instead of querying the Hashtable, which rejects null keys.
        return pluginName != null ? pluginInfos.get(pluginName) : null;
    }

    public String getPluginPathForType(MimeType type) {
        String plugName = null;
        // Only PDF and CMCC map to a plugin folder name.
        if (MimeType.PDF.equals(type)) {
            plugName = "pdf";
        } else if (MimeType.CMCC.equals(type)) {
            plugName = "cmcc";
        }

        return buildPluginPath(plugName);
    }

    public String buildPluginPath(String pluginName) {
        // For "pdf" this yields "/data/data/<package>/plugin/pdf/".
        return pluginRootDir + pluginName + "/";
    }

    public int getPluginType(String pluginName) {
        int type = -1;
        PlugInfo info = getPluginInfo(pluginName);
        if (info != null) {
            // Returns the stored force level, or -1 when the plugin is unknown.
            type = info.forceLevel;
        }

        return type;
    }

    private TaskCallback downloadListener = new TaskCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onTaskSuccess(int taskType, int requestType, int resultType,
                                  Object result) {
            if (result != null && result instanceof List<?>) {
                // A successful list result fully replaces the local table, keyed by each entry's
                // plugName.
                pluginInfos.clear();
                List<PlugInfo> l = (List<PlugInfo>) result;
                for (PlugInfo info : l) {
                    pluginInfos.put(info.plugName, info);
                }
                loaded = true;

                // Only the download screen, and only when it is on top of the activity stack, is
                // told to reload.
                if (PlugDownloadActivity.class.equals(ActivityStack.getInstance().getTopActivity().getClass())) {
                    PlugDownloadActivity.getInstance().reloadPluginInfo();
                }
            }

        }

        @Override
        public void onTaskFailure(int taskType, int requestType, int resultType,
                                  Object result) {

        }

    };

    private boolean invokeDispatch(Context ctx,
                                   Class<? extends MimeHandler> handler, MimeType input,
                                   MimeType output, String desc, Intent intent) {
        try {
            // Reflective creation errors are printed and reported as false.
            handler.newInstance().openWithIntent(ctx, input, output, desc,
                    intent);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return false;
    }

    private int invokeType(Context ctx,
                           Class<? extends MimeHandler> handler,
                           MimeType mimeType, String param) {
        try {
            return handler.newInstance().matchMimeType(ctx, mimeType, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Zero signals no usable handler, and reloadModules treats that as not installed.
        return 0;
    }

    private int invokePriority(Context ctx,
                               Class<? extends MimeHandler> handler,
                               MimeType mimeType, String param) {
        try {
            return handler.newInstance().checkMimeType(ctx, mimeType, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Returns 0 when the handler cannot be created.
        return 0;
    }
}
