/*
 * Chooses, once at class load, which WebViewAdapter subclass fits the running SDK. It then creates
 * instances of that subclass by reflection through its single-Context constructor. Classes are
 * found by name, so each one must keep a public (Context) constructor.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;

import com.netease.pris.image.PrisDeviceInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WebViewFactory {
    
    private static Constructor mWebViewContructor;
    
    /**
     * Replaced by the static block before any method runs; the isSDK checks and the constructor
     * choice read it.
     */
    private static int mSDKVersion = 4;
    
    static {
        // Maps every SDK level to one class: below 8 to WebViewV8Early, 8 to WebViewV8, 9 to 13 to
        // WebViewV9_V13, 14 and 15 to WebViewV14_V15, and 16 and up to WebViewV16. For example,
        // SDK 15 picks WebViewV14_V15. If the lookup fails, the stack trace is printed and the
        // constructor stays null.
        mSDKVersion = PrisDeviceInfo.getSdkVersion();
        try {
            Class[] classes = new Class[1];
            classes[0] = Context.class;
            if (mSDKVersion < 8) {
                Class webViewClass = Class.forName("com.netease.pris.activity.view.WebViews.WebViewV8Early");
                mWebViewContructor = webViewClass.getConstructor(classes);
            } else if (mSDKVersion == 8) {
                Class webViewClass = Class.forName("com.netease.pris.activity.view.WebViews.WebViewV8");
                mWebViewContructor = webViewClass.getConstructor(classes);
            } else if (mSDKVersion >= 9 && mSDKVersion <= 13) {
                Class webViewClass = Class.forName("com.netease.pris.activity.view.WebViews.WebViewV9_V13");
                mWebViewContructor = webViewClass.getConstructor(classes);
            } else if (mSDKVersion >= 14 && mSDKVersion < 16) {
                Class webViewClass = Class.forName("com.netease.pris.activity.view.WebViews.WebViewV14_V15");
                mWebViewContructor = webViewClass.getConstructor(classes);
            } else if (mSDKVersion >= 16) {
                Class webViewClass = Class.forName("com.netease.pris.activity.view.WebViews.WebViewV16");
                mWebViewContructor = webViewClass.getConstructor(classes);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isSDK8Early() {
    	return mSDKVersion < 8;
    }
    
    public static boolean isSDK16Above() {
    	return mSDKVersion >= 16;
    }
    
    public static boolean isSDK14Above() {
        return mSDKVersion >= 14;
    }
    
    /**
     * Builds a new view with the chosen constructor, passing the context; returns null if
     * construction throws one of the caught exceptions.
     */
    public static WebViewAdapter newWebView(Context context) {
        try {
            Object[] objs = new Object[1];
            objs[0] = context;
            return (WebViewAdapter) mWebViewContructor.newInstance(objs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
