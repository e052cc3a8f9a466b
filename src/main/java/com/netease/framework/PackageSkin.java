/*
 * Resolves app resources against a separately installed package by matching entry name and type.
 * getResourceId turns an app id into that package's id, or 0 when nothing matches. The getters go
 * through require, so they throw Resources.NotFoundException rather than passing 0 on.
 */
package com.netease.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Skin resources taken from an installed skin package: each app resource maps to the resource of
 * the same type and name in that package.
 */
public class PackageSkin implements ResourceProvider {

    private final Resources appResources;
    private final Resources skinResources;
    private final String skinPackage;

    public PackageSkin(Context context, String skinPackage) throws PackageManager.NameNotFoundException {
        this.appResources = context.getResources();
        // createPackageContext throws NameNotFoundException when the package is not installed, so
        // a missing skin fails here in the constructor.
        Context skinContext = context.createPackageContext(skinPackage, Context.CONTEXT_IGNORE_SECURITY);
        this.skinResources = skinContext.getResources();
        this.skinPackage = skinPackage;
    }

    @Override
    public int getResourceId(int id) {
        try {
            // An unknown app id makes the name lookups throw, and getIdentifier returns 0 for a
            // name the skin lacks, so both cases end in 0.
            return skinResources.getIdentifier(appResources.getResourceEntryName(id),
                    appResources.getResourceTypeName(id), skinPackage);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private int require(int id) {
        int skinId = getResourceId(id);
        // 0 is never a valid resource id, so it marks a skin without a matching resource.
        if (skinId == 0) {
            throw new Resources.NotFoundException("no skin resource for: " + id);
        }
        return skinId;
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        return skinResources.getDrawable(require(id));
    }

    @Override
    public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
        return skinResources.getColorStateList(require(id));
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        return skinResources.getColor(require(id));
    }
}
