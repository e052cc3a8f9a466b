/*
 * Resolves a resource to its "_black" variant in the app's own generated R classes, found by
 * reflection. Only color and drawable types are supported. When no variant exists, getDrawable
 * returns null, while getColor and getColorStateList throw NotFoundException.
 */
package com.netease.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.HashMap;

public class InternalResourceProvider implements ResourceProvider {
    /**
     * Keyed by resource type name; only the "color" and "drawable" entries are ever added.
     */
    private HashMap<String, Class<?>> resourceClasses = new HashMap<String, Class<?>>();
    private Resources resources;
    private Context context;

    public InternalResourceProvider(Context context) {
        this.context = context.getApplicationContext();

        resources = this.context.getResources();

        // If R$color cannot be loaded, the exception skips the drawable entry too, and both types
        // then resolve to -1.
        try {
            resourceClasses.put("color", Class.forName(this.context.getPackageName() + ".R$color"));
            resourceClasses.put("drawable", Class.forName(this.context.getPackageName() + ".R$drawable"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);

        return resId <= 0 ? null : resources.getDrawable(resId);
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);

        if (resId <= 0) {
            throw new Resources.NotFoundException("no resource found for: " + id);
        }

        return resources.getColor(resId);
    }

    /**
     * Turns "bg_main" into "bg_main_black"; it is protected so a subclass can use another suffix.
     */
    protected String appendBlackSuffix(String srcString) {
        return srcString + "_black";
    }

    /**
     * The type and entry name lookups sit outside the try, so an unknown id throws
     * NotFoundException. Failures after that point, such as no field with the suffixed name,
     * return -1.
     */
    private int findResourceId(int id) {
        String type = resources.getResourceTypeName(id);
        String name = resources.getResourceEntryName(id);
        name = appendBlackSuffix(name);

        try {
            Class<?> cl = resourceClasses.get(type);

            if (cl != null) {
                Field i = cl.getDeclaredField(name);

                // For a static field, Field.getInt ignores its argument and returns the constant's
                // value.
                return i.getInt(name);
            }
        } catch (Exception e) {
        }

        return -1;
    }

    @Override
    public int getResourceId(int id) {
        return findResourceId(id);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
        int resId = findResourceId(id);

        if (resId <= 0) {
            throw new Resources.NotFoundException("no resource found for: " + id);
        }

        return resources.getColorStateList(resId);
    }
}
