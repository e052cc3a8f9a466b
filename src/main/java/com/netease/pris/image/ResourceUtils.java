package com.netease.pris.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.framework.SkinManager;

/**
 * 资源相关的公用类
 * 获取xml资源文件中各资源文件id的公用类
 */
public class ResourceUtils {
    /**
     * 当找不到资源的时候是否抛出异常，默认是true
     */
    private static boolean throwOnMissing = true;

    /**
     * 获取资源文件中资源的id
     * 
     * @param context 上下文
     * @param name 默认从xml配置文件中获得获取资源的唯一标示
     * @param resourceType 获取资源的类型
     * @return 资源的id，当找不到资源相关id时，并且抛出异常时，程序挂掉
     */
    public static int getResourceId(Context context, String name, String resourceType)
            throws Resources.NotFoundException {
        // getIdentifier returns 0 when no resource matches. throwOnMissing is never reassigned in
        // this class, so a missing name always throws here.
        int resourceId = context.getResources().getIdentifier(name, resourceType, context.getPackageName());
        if (throwOnMissing && resourceId == 0) {
            throw new Resources.NotFoundException("check check...");
        }
        return resourceId;
    }

    /**
     * 获取drawable文件夹中的图片资源的id
     * 
     * @param context 上下文
     * @param name xml配置文件中获得获取资源ID的唯一标示
     * @return 图片id
     */
    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getCachedDrawable(Context context, String name) {
        // The drawable id is resolved first, so a missing name throws before SkinManager is
        // consulted. The result is the id the current skin maps it to.
        return SkinManager.getInstance(context).resolveSkinId(getDrawableId(context, name));
    }
    
    public static Drawable getDrawable(Context context, String name) {
        // Same lookup as getDrawableId, so a missing name throws before getDrawable runs.
        int resourceId = getResourceId(context, name, "drawable");
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * 获取颜色资源id
     * 
     * @param context 上下文
     * @param name xml配置文件中获得获取资源ID的唯一标示
     * @return 颜色id
     */
    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    /**
     * 获取资源的id
     * 
     * @Title: getViewId
     * @Description: 获取资源的id
     * @param context 上下文
     * @param name xml配置文件中获得获取资源ID的唯一标示
     * @return view id
     */
    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");

    }

    /**
     * 根据在配置类的获取的name，获取到对应的View
     * 
     * @Title: findViewByName
     * @Description: 根据在配置类的获取的name，获取到对应的View
     * @param ctx 上下文
     * @param name xml配置文件中获得获取资源ID的唯一标示
     * @param parentView 父view，为null时返回null
     * @return 找到的view
     */
    public static View findViewByName(Context ctx, String name, View parentView) {
        // A null parent returns before the id is resolved, so an unknown name raises no exception
        // on this path.
        if (parentView == null)
            return null;
        // Returns null when the id exists but no such view is under parentView.
        return parentView.findViewById(getViewId(ctx, name));
    }

    /**
     * 获取dimen资源的id
     * 
     * @Title: getDimenId
     * @Description: 获取dimen资源的id
     * @param context 上下文
     * @param name dimen资源的名称
     */
    public static int getDimenId(Context context, String name) {
        return getResourceId(context, name, "dimen");
    }

    /**
     * 获得Layout文件中资源的id
     * 
     * @Title: getLayoutId
     * @Description: 获得Layout文件中资源的id
     * @param context 上下文
     * @param name layout文件的名称
     * @return 获得layer的xml文件的id
     */
    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    /**
     * 获得String文件中资源的id
     * 
     * @Title: getStringId
     * @Description: 获得String文件中资源的id
     * @param context 上下文
     * @param name 字符串资源的名称
     * @return id
     */
    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }
    
 // 获取string文件中String值
    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        // A missing name throws NotFoundException from getStringId before getString runs.
        return context.getResources().getString(id);
    }

    /**
     * 获取配置文件并作格式化输出
     * 
     * @param context Context
     * @param name 字符串资源的名称
     * @param params 格式化参数
     */
    public static String getFormattedString(Context context, String name, Object... params) {
        int id = getStringId(context, name);
        // params are applied as in String.format. Fewer arguments than placeholders throws.
        return context.getString(id, params);
    }
}
