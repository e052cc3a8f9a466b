package com.netease.pris.storage.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.pris.book.manager.PluginManager;

import java.io.File;
import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

/**
 * Loads the downloaded cmcc plugin (cmcc.apk in its plugin folder, put there by PlugDownloadTask)
 * and calls into it: the JavaScript bridge of the binding pages, share summaries of CMRead books
 * and the passwords of their book containers. The plugin names its entry class in the meta-data
 * "plugin_entry" of its manifest. Without an installed plugin every call answers null.
 */
public class PluginLoader {

    private static final String TAG = "PluginLoader";

    private static final String PLUGIN_NAME = "cmcc";

    private static final String ENTRY_KEY = "plugin_entry";

    private static PluginLoader instance;

    private final Context context;

    /** The plugin's entry object, null while no plugin is loaded. */
    private Object entry;

    private boolean loaded;

    /** lastModified of the apk that entry was loaded from. */
    private long loadedStamp;

    public static synchronized PluginLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PluginLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private PluginLoader(Context context) {
        this.context = context;
    }

    private File getPluginFile() {
        return new File(PluginManager.getInstance().buildPluginPath(PLUGIN_NAME), PLUGIN_NAME + ".apk");
    }

    /**
     * Loads the plugin again when its apk was replaced or removed since it was loaded.
     */
    public synchronized void ensurePluginUpdated() {
        File apk = getPluginFile();
        long stamp = apk.exists() ? apk.lastModified() : 0L;
        reloadLoader(!loaded || stamp != loadedStamp);
    }

    /**
     * Drops the loaded plugin and loads the installed apk; without force an already loaded plugin
     * stays.
     */
    public synchronized void reloadLoader(boolean force) {
        if (loaded && !force) {
            return;
        }
        loaded = true;
        entry = null;
        File apk = getPluginFile();
        loadedStamp = apk.exists() ? apk.lastModified() : 0L;
        if (!apk.exists()) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), PackageManager.GET_META_DATA);
            Bundle meta = info != null && info.applicationInfo != null ? info.applicationInfo.metaData : null;
            String entryClass = meta != null ? meta.getString(ENTRY_KEY) : null;
            if (TextUtils.isEmpty(entryClass)) {
                Logger.e(TAG, "plugin names no entry class");
                return;
            }
            File dexDir = context.getDir("plugin_dex", Context.MODE_PRIVATE);
            ClassLoader loader = new DexClassLoader(apk.getPath(), dexDir.getPath(), null, context.getClassLoader());
            Class<?> c = loader.loadClass(entryClass);
            try {
                entry = c.getConstructor(Context.class).newInstance(context);
            } catch (NoSuchMethodException e) {
                entry = c.newInstance();
            }
        } catch (Throwable e) {
            Logger.e(TAG, "plugin load failed: " + e);
            entry = null;
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        Object target;
        synchronized (this) {
            if (!loaded) {
                reloadLoader(false);
            }
            target = entry;
        }
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.invoke(target, args);
        } catch (Throwable e) {
            Logger.e(TAG, name + " failed: " + e);
            return null;
        }
    }

    /** Name under which the plugin's bridge is added to a web view, null without a plugin. */
    public String getJsInterfaceName() {
        Object name = call("getJsInterfaceName", new Class<?>[0]);
        return name instanceof String ? (String) name : null;
    }

    /** The object the binding pages call through the JavaScript bridge. */
    public Object getClientCallback() {
        return call("getClientCallback", new Class<?>[0]);
    }

    /** The share summary of a CMRead book as the plugin words it, null when it gives none. */
    public String formatSummary(String summary) {
        Object text = call("formatSummary", new Class<?>[] {String.class}, summary);
        return text instanceof String ? (String) text : null;
    }

    /** Password of a CMRead book container, null when the plugin gives none. */
    public String getZipPassword(String bookId, String name) {
        Object pwd = call("getZipPassword", new Class<?>[] {String.class, String.class}, bookId, name);
        return pwd instanceof String ? (String) pwd : null;
    }
}
