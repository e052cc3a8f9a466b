/*
 * Layout inflater factory that creates framework views itself so it can give text views the
 * current app typeface and register views with SkinManager for skinning. The constructor picks a
 * skin resource provider from the app's selected skin name, and onCreateView builds each view by
 * trying the package prefixes in order, then post-processes it. Returning null lets the inflater
 * create the view its own way.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.framework.InternalResourceProvider;
import com.netease.framework.PackageSkin;
import com.netease.framework.ResourceProvider;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;

import java.lang.reflect.Field;

class SkinFactory implements LayoutInflater.Factory {

    private boolean applySkin = true;
    private SkinManager skinManager;
    private Context context;
    private LayoutInflater inflater;

    public SkinFactory(Context context) {
        this.context = context;
        skinManager = SkinManager.getInstance(context.getApplicationContext());

        String skinName = PrisApp.getInstance().getSkin();
        // A skin name equal to the package name means the built-in resources, so no provider is
        // set.
        if (!context.getPackageName().equals(skinName)) {
            ResourceProvider provider = resolveSkinProvider(skinName);
            skinManager.setSkinProvider(provider);
        }
    }

    public SkinFactory(Context context, boolean enable) {
        this(context);
        applySkin = enable;
    }

    /**
     * Called from BaseFragmentActivity.releaseViews; afterwards onCreateView skips skin
     * registration because skinManager is null.
     */
    public void release() {
        skinManager.getTrackedCount();
        skinManager = null;
        inflater = null;
    }

    /**
     * "pris.skin.*" names load a PackageSkin for that package and "internal.skin.*" names use
     * InternalResourceProvider; an empty or other name, or a package not found, gives null.
     */
    private ResourceProvider resolveSkinProvider(String name) {
        ResourceProvider p = null;

        if (!TextUtils.isEmpty(name)) {
            if (name.matches("pris\\.skin\\..*")) {
                try {
                    p = new PackageSkin(context, name);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    p = null;
                }
            } else if (name.matches("internal\\.skin\\..*")) {
                p = new InternalResourceProvider(context);
            }
        }

        return p;
    }

    private Handler handler = null;

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The inflater for the context passed in, which can differ from the factory's own context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View result = null;

        // Stops at the first prefix that yields a view; for example "WebView" fails under
        // android.widget. and android.view. with ClassNotFoundException and succeeds under
        // android.webkit.
        for (String prefix : BaseFragmentActivity.VIEW_PACKAGE_PREFIXES) {
            if (result != null)
                break;
            try {
                // check mConstructorArgs
                Field field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
                field.setAccessible(true);
                Object[] ctorArgs = (Object[]) field.get(inflater);
                Object ctx = ctorArgs[0];
                ctorArgs[0] = context;

                try {
                    // Names without a dot get the prefix; full class names are used as written, so
                    // every pass tries the same class.
                    if (-1 == name.indexOf('.')) {
                        result = inflater.createView(name, prefix, attrs);
                    } else {
                        result = inflater.createView(name, null, attrs);
                    }
                } finally {
                    ctorArgs[0] = ctx;
                }

            } catch (InflateException e) {
                e.printStackTrace();
                throw e;
            } catch (ClassNotFoundException e) {
            } catch (Exception e) {
            }
        }

        // Null hands creation back to the inflater.
        if (result == null)
            return null;
        if (name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")
                || name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
            // Menu item views get their children only after inflation, so the typeface is applied
            // later via a Handler created on the inflating thread, and only if children exist by
            // then.
            if (result instanceof ViewGroup) {
                final ViewGroup vg = (ViewGroup)result;
                if (handler == null) {
                    handler = new Handler();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vg.getChildCount() > 0) {
                            FontLoader.applyTypeface(vg, FontManager.getInstance().getTypeface());
                        }
                    }
                });
            }
        } else {
            // TextView subclasses such as Button and EditText get the typeface too.
            if (result instanceof TextView) {
                ((TextView) result).setTypeface(FontManager.getInstance().getTypeface());
            }
            if (result instanceof BookNameAndStateView) {
                ((BookNameAndStateView) result).setTypeface(FontManager.getInstance().getTypeface());
            }
            // With skinning on, a view SkinManager accepts is tagged with its MainFragmentType
            // attribute when the layout sets one; -1 means unset, and recycle returns the
            // TypedArray for reuse.
            if (applySkin && skinManager != null && skinManager.registerView(result, attrs)) {
                if (attrs != null) {
                    TypedArray ts = context.obtainStyledAttributes(attrs, StyleResources.MainFragmentType, 0, 0);
                    int type = ts.getInt(0, -1);
                    if (type != -1) {
                        result.setTag(R.id.fragment_type_tag, type);
                    }
                    ts.recycle();
                }
            }
        }
        return result;
    }
}
