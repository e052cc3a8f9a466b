/*
 * Keeps one shared skin state for the app and reskins views whose XML attributes point at the
 * app's own resources. registerView reads each view's attributes once and records the resource ids
 * it finds in skinnedViews, a weak map. applySkin later turns each stored id into a drawable or
 * color through the skin ResourceProvider, falling back to the app's own Resources. currentSkin
 * describes the active skin package as a BookmarkItem built by createSkinInfo, and isDefaultSkin
 * compares it with the app's own package to decide whether newly registered views need reskinning
 * at once. The apply methods pick which tracked views to refresh by window token and an optional
 * fragment-type tag.
 */
package com.netease.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookNameAndStateView;
import com.netease.pris.activity.view.HomeCProgressHeaderView;
import com.netease.pris.activity.view.RepeatedLineView;
import com.netease.pris.activity.view.progressbars.CircularProgressBar;
import com.netease.pris.activity.view.progressbars.WaitingProgressBar;
import com.netease.pris.app.PrisApp;
import com.netease.pris.fragments.widgets.GradientTextView;
import com.netease.pris.mall.widget.PrisLabelsView;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 管理皮肤的类
 * 1.有皮肤属性的view会放到skinnedViews(弱引用),view被回收后自动清理
 * 2.管理外置皮肤
 */
public class SkinManager {

    /**
     * Created lazily by getInstance and replaced only through recreate; it holds the application
     * context, never the caller's context.
     */
    private static SkinManager instance = null;

    /**
     * Each of these one-element arrays is passed to getFirstResourceId, which reads only index 0
     * of the styled result.
     */
    private static int[] backgroundAttr = new int[]{
            android.R.attr.background,
    };
    private static int[] srcAttr = new int[]{
            android.R.attr.src,
    };
    private static int[] buttonAttr = new int[]{
            android.R.attr.button,
    };
    private static int[] dividerAttr = new int[]{
            android.R.attr.divider,
    };
    private static int[] childDividerAttr = new int[]{
            android.R.attr.childDivider,
    };
    private static int[] cpbColorAttr = new int[]{
            R.attr.cpb_color,
    };
    private static int[] chpColorAttr = new int[]{
            R.attr.chp_color,
    };
    /**
     * Order matters: registerView reads index 0 as text color, 1 as hint color, 2 top, 3 bottom, 4
     * left and 5 right drawable.
     */
    private static int[] textAttrs = new int[]{
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.drawableTop,
            android.R.attr.drawableBottom,
            android.R.attr.drawableLeft,
            android.R.attr.drawableRight,
    };

    /**
     * A null context leaves instance null, so getInstance(null) returns null until some caller
     * passes a real context.
     */
    private static void recreate(Context context) {
        instance = null;
        if (context != null) {
            // The application context is kept so the singleton does not hold on to whichever
            // component first asked for it.
            instance = new SkinManager(context.getApplicationContext());
        }
    }

    public static SkinManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        recreate(context);
        return instance;
    }

    private Context context = null;
    private String packageName;
    private Resources resources;
    private PackageManager packageManager;

    private ResourceProvider skinProvider;
    /**
     * Weak keys let a view drop out of the map once nothing else holds it; values only hold
     * resource ids, not drawables.
     */
    private WeakHashMap<View, ViewSkinAttrs> skinnedViews;
    /**
     * Skin descriptor from createSkinInfo: author holds the skin package name, url its label, path
     * its version name and cover its icon.
     */
    private BookmarkItem currentSkin;

    private SkinManager(Context context) {
        this.context = context;

        skinnedViews = new WeakHashMap<View, ViewSkinAttrs>();

        resources = this.context.getResources();
        packageName = this.context.getPackageName();
        packageManager = this.context.getPackageManager();
        // Runs during construction, so PrisApp.getInstance() must already be usable when the first
        // getInstance call happens.
        reloadSkin();

    }

    /**
     * Selection order: an empty setting or the app's own package gives the default skin, the
     * internal black skin comes from PrisApp, and any other name is looked up as an installed
     * package, falling back to the default when it is not installed.
     */
    public void reloadSkin() {
        String skinPackage = PrisApp.getInstance().getSkin();
        if (packageName == null || TextUtils.isEmpty(skinPackage) || packageName.equals(skinPackage)) {
            currentSkin = loadDefaultSkin();
            return;
        }
        if (skinPackage.equals("internal.skin.black")) {
            currentSkin = PrisApp.getInstance().buildSkinItem();
            return;
        }
        BookmarkItem skinItem = loadSkin(skinPackage);
        currentSkin = (skinItem == null ? loadDefaultSkin() : skinItem);
    }

    /**
     * A null item resets to the default skin rather than leaving currentSkin null.
     */
    public void setSkin(BookmarkItem skinItem) {
        currentSkin = (skinItem == null ? loadDefaultSkin() : skinItem);
    }

    /**
     * Builds the default skin on first use when none is set. Otherwise the skin counts as default
     * only when its author equals this app's package.
     */
    public boolean isDefaultSkin() {
        if (currentSkin == null) {
            currentSkin = loadDefaultSkin();
            return true;
        }
        String skinPackage = currentSkin.getAuthor();
        return packageName.equals(skinPackage);
    }

    /**
     * With no provider, every getSkin* lookup reads the app's own Resources, so currentSkin is
     * reset to the default to match.
     */
    public void setSkinProvider(ResourceProvider provider) {
        skinProvider = provider;
        if (null == skinProvider) {
            currentSkin = loadDefaultSkin();
        }
    }

    /**
     * Returns true only when the view was added to skinnedViews. Each recorded id is later
     * re-resolved by applySkin.
     */
    public boolean registerView(View view, AttributeSet attrs) {
        if (null == view || null == attrs) {
            return false;
        }

        boolean changed = false;
        ViewSkinAttrs skinnedAttrs = new ViewSkinAttrs(this);

        // 只处理应用自身包空间内的资源id(0x70000000以上),系统资源不换肤
        int bg = getFirstResourceId(attrs, backgroundAttr);
        // Example: an app resource id of the form 0x7fXXXXXX passes, while a framework id of the
        // form 0x01XXXXXX and the -1 "not set" result are skipped.
        if (bg >= 0x70000000) {
            changed = true;
            skinnedAttrs.setBackground(bg);
        }
        // These custom views are tracked even without matching attributes, because applySkin asks
        // them to refresh their own colors.
        if (view instanceof PrisLabelsView) {
            changed = true;
        }
        if (view instanceof WaitingProgressBar) {
            changed = true;
        }
        if (view instanceof BookNameAndStateView) {
            changed = true;
        }
        if (view instanceof RepeatedLineView) {
            changed = true;
        }
        if (view instanceof TextView) {
            int[] textArray = getStyleResourceIds(attrs, textAttrs);
            if (textArray != null) {
                if (textArray[0] > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setTextColor(textArray[0]);
                }
                // A hint color is recorded but does not by itself set changed, so a TextView with
                // only a skinned hint is not kept in the map.
                if (textArray[1] > 0x70000000) {
                    skinnedAttrs.setHintColor(textArray[1]);
                }
                if (textArray[2] > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setTopDrawable(textArray[2]);
                }
                if (textArray[3] > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setBottomDrawable(textArray[3]);
                }
                if (textArray[4] > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setLeftDrawable(textArray[4]);
                }
                if (textArray[5] > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setRightDrawable(textArray[5]);
                }
            }
        }
        // The divider is read for every AbsListView, but applySkin only applies it to ListView
        // subclasses.
        if (view instanceof AbsListView) {
            int divider = getFirstResourceId(attrs, dividerAttr);
            if (divider > 0x70000000) {
                changed = true;
                skinnedAttrs.setDivider(divider);
            }
            if (view instanceof ExpandableListView) {
                int childDivider = getFirstResourceId(attrs, childDividerAttr);
                if (childDivider > 0x70000000) {
                    changed = true;
                    skinnedAttrs.setChildDivider(childDivider);
                }
            }
        }
        if (view instanceof ImageView) {
            int imageSrc = getFirstResourceId(attrs, srcAttr);
            if (imageSrc > 0x70000000) {
                changed = true;
                skinnedAttrs.setImageSrc(imageSrc);
            }
        }
        if (view instanceof CheckBox) {
            int button = getFirstResourceId(attrs, buttonAttr);
            if (button > 0x70000000) {
                changed = true;
                skinnedAttrs.setButton(button);
            }
        }
        if (view instanceof CircularProgressBar) {
            int cpbColor = this.getFirstResourceId(attrs, cpbColorAttr);
            if (cpbColor > 0x70000000) {
                changed = true;
                skinnedAttrs.setCpbColor(cpbColor);
            }
        }
        if (view instanceof HomeCProgressHeaderView) {
            int cpbColor = this.getFirstResourceId(attrs, chpColorAttr);
            if (cpbColor > 0x70000000) {
                changed = true;
                skinnedAttrs.setChpColor(cpbColor);
            }
        }

        // A view that is already tracked is overwritten, so the attributes from the latest
        // registration win.
        if (changed) {
            skinnedViews.put(view, skinnedAttrs);
        }
        // Applied right away when a non-default skin is active, even for a view that was not
        // tracked.
        if (!isDefaultSkin()) {
            applySkin(view, skinnedAttrs);
        }

        return changed;
    }

    public int getTrackedCount() {
        return skinnedViews.size();
    }

    /**
     * Returns -1 for null or empty input or a missing attribute. TypedValue.resourceId is 0 when
     * the attribute holds a literal value such as an inline color, which also fails the callers'
     * threshold.
     */
    private int getFirstResourceId(AttributeSet attrs, int[] attrRes) {
        if (attrs == null || attrRes == null || attrRes.length == 0) {
            return -1;
        }
        int rc = -1;
        // Styled lookup, so ids set through a style or theme are found as well as direct XML
        // attributes.
        TypedArray ta = context.obtainStyledAttributes(attrs, attrRes);

        TypedValue tv = ta.peekValue(0);
        if (tv != null) {
            rc = tv.resourceId;
        }
        // The TypedArray is recycled before returning, so only the plain int id leaves this
        // method.
        ta.recycle();

        return rc;
    }

    /**
     * The result is aligned with attrRes index for index, and every slot starts at -1 so unset
     * attributes stay below any threshold.
     */
    private int[] getStyleResourceIds(AttributeSet attrs, int[] attrRes) {
        if (attrs == null || attrRes == null || attrRes.length == 0) {
            return null;
        }

        int[] rcs = new int[attrRes.length];
        int n = rcs.length;
        for (int i = 0; i < n; i++) {
            rcs[i] = -1;
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, attrRes);
        for (int i = 0; i < n; i++) {
            TypedValue tv = ta.peekValue(i);
            if (tv != null) {
                rcs[i] = tv.resourceId;
            }
        }

        ta.recycle();

        return rcs;
    }

    /**
     * Reskins tracked views that sit in the given window and carry an Integer fragment_type_tag
     * equal to windowType. Views without the tag are skipped.
     */
    public void applyForWindowType(IBinder windowToken, int windowType) {
        Set< Map.Entry<View, ViewSkinAttrs> > viewAttrs = skinnedViews.entrySet();
        Iterator<Map.Entry<View, ViewSkinAttrs> > iterator = viewAttrs.iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, ViewSkinAttrs> attrs = iterator.next();
            View view = attrs.getKey();
            ViewSkinAttrs skin = attrs.getValue();
            // Values are never null as put by registerView, so this only guards against entries
            // stored some other way.
            if (skin == null) {
                continue;
            }
            // Tokens are compared by reference, which matches views that belong to the same
            // window.
            if (view.getWindowToken() == windowToken) {
                Object tag = view.getTag(R.id.fragment_type_tag);
                if (tag != null && ((Integer) tag).intValue() == windowType) {
                    applySkin(view, skin);
                }
            }
        }
    }

    /**
     * Like applyForWindowType, but every tracked view in the window is reskinned whatever its tag.
     */
    public void applyForWindow(IBinder windowToken) {
        Set< Map.Entry<View, ViewSkinAttrs> > viewAttrs = skinnedViews.entrySet();
        Iterator<Map.Entry<View, ViewSkinAttrs> > iterator = viewAttrs.iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, ViewSkinAttrs> attrs = iterator.next();
            View view = attrs.getKey();
            ViewSkinAttrs skin = attrs.getValue();
            if (skin == null) {
                continue;
            }
            if (view.getWindowToken() == windowToken) {
                applySkin(view, skin);
            }
        }
    }

    /**
     * A null token matches only tracked views whose getWindowToken() is null, that is, views not
     * currently attached to a window.
     */
    public void refreshAll() {
        applyForWindow(null);
    }

    /**
     * Only ids greater than zero are applied. Apart from the background, a view takes only the
     * first branch below that its type matches, so a CheckBox is handled inside the TextView
     * branch.
     */
    private void applySkin(View view, ViewSkinAttrs skinAttrs) {
        if (null == view || null == skinAttrs) {
            return;
        }
        int bg = skinAttrs.getBackground();
        // The background is applied to every view type before the type-specific branches.
        if (bg > 0) {
            setBackgroundKeepPadding(view, getSkinDrawable(bg));
        }

        if (view instanceof TextView) {
            TextView tv = (TextView) view;

            int textColor = skinAttrs.getTextColor();
            if (textColor > 0) {
                tv.setTextColor(getSkinColorStateList(textColor));
            }

            int textColorHint = skinAttrs.getHintColor();
            if (textColorHint > 0) {
                tv.setHintTextColor(getSkinColor(textColorHint));
            }
            int topDrawable = skinAttrs.getTopDrawable();
            int bottomDrawable = skinAttrs.getBottomDrawable();
            int leftDrawable = skinAttrs.getLeftDrawable();
            int rightDrawable = skinAttrs.getRightDrawable();
            // When any side is skinned, all four compound drawables are replaced, and sides with
            // no recorded id become null.
            if (topDrawable > 0 || bottomDrawable > 0 || leftDrawable > 0 || rightDrawable > 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        leftDrawable > 0 ? getSkinDrawable(leftDrawable) : null,
                        topDrawable > 0 ? getSkinDrawable(topDrawable) : null,
                        rightDrawable > 0 ? getSkinDrawable(rightDrawable) : null,
                        bottomDrawable > 0 ? getSkinDrawable(bottomDrawable) : null);
            }

            int button = skinAttrs.getButton();
            if (button > 0 && view instanceof CheckBox) {
                CheckBox cb = (CheckBox) view;
                cb.setButtonDrawable(getSkinDrawable(button));
            }

            // Runs after the text color has changed so the gradient view can pick up the new
            // colors.
            if (view instanceof GradientTextView) {
                ((GradientTextView) view).resetColors();
            }
        } else if (view instanceof WaitingProgressBar) {
            ((WaitingProgressBar) view).updateSkin();
        } else if (view instanceof ImageView) {
            // Reached only for an ImageView that is not a TextView or WaitingProgressBar.
            int src = skinAttrs.getImageSrc();
            if (src > 0) {
                ((ImageView) view).setImageDrawable(getSkinDrawable(src));
            }
        } else if (view instanceof ListView) {
            // ExpandableListView extends ListView, so it reaches this branch and also gets its
            // child divider.
            int divider = skinAttrs.getDivider();
            if (divider > 0) {
                ((ListView) view).setDivider(getSkinDrawable(divider));
            }

            int childDivider = skinAttrs.getChildDivider();
            if (childDivider > 0 && view instanceof ExpandableListView) {
                ((ExpandableListView) view).setChildDivider(getSkinDrawable(childDivider));
            }
        } else if (view instanceof PrisLabelsView) {
            ((PrisLabelsView) view).refreshItemBackgrounds();
        } else if (view instanceof BookNameAndStateView) {
            ((BookNameAndStateView) view).updateColors();
        } else if (view instanceof RepeatedLineView) {
            ((RepeatedLineView) view).updateColor();
        } else if (view instanceof CircularProgressBar) {
            // The color is resolved through getSkinColor, so a skin provider can supply it.
            int cpbColor = skinAttrs.getCpbColor();
            if (cpbColor > 0) {
                ((CircularProgressBar) view).setColor(getSkinColor(cpbColor));
            }
        } else if (view instanceof HomeCProgressHeaderView) {
            // As with the circular bar, only a recorded id greater than zero is applied.
            int chpColor = skinAttrs.getChpColor();
            if (chpColor > 0) {
                ((HomeCProgressHeaderView) view).setArcColor(getSkinColor(chpColor));
            }
        }
    }

    /**
     * Padding is saved and restored because setting a background drawable can replace the view's
     * padding with the drawable's own. A null drawable leaves the old background in place.
     */
    public static void setBackgroundKeepPadding(View view, Drawable drawable) {
        if (view == null || drawable == null) {
            return;
        }

        int left, top, right, bottom;
        left = view.getPaddingLeft();
        top = view.getPaddingTop();
        right = view.getPaddingRight();
        bottom = view.getPaddingBottom();
        // This older call is used rather than setBackground, and the saved padding is put back on
        // the next line.
        view.setBackgroundDrawable(drawable);

        view.setPadding(left, top, right, bottom);
    }

    /**
     * Maps an app resource id to the skin's id. A provider result of zero or below means no
     * mapping, so the original id is returned, as it is when no provider is set.
     */
    public int resolveSkinId(int resId) {
        if (skinProvider != null) {
            int newId = skinProvider.getResourceId(resId);
            if (newId > 0) {
                return newId;
            }
        }
        return resId;
    }

    /**
     * Provider first, then app resources when the provider throws NotFoundException or returns
     * null. The fallback lookup itself can still throw.
     */
    public Drawable getSkinDrawable(int resourceId) throws Resources.NotFoundException {
        Drawable drawable = null;
        if (null == skinProvider) {
            drawable = resources.getDrawable(resourceId);
            return drawable;
        }
        try {
            drawable = skinProvider.getDrawable(resourceId);
        } catch (Resources.NotFoundException e) {
            drawable = resources.getDrawable(resourceId);
            return drawable;
        }
        if (drawable == null) {
            drawable = resources.getDrawable(resourceId);
        }
        return drawable;
    }

    /**
     * Falls back only on NotFoundException, so a color the provider returns, including 0, is used
     * as is.
     */
    public int getSkinColor(int resourceId) throws Resources.NotFoundException {
        int color = 0;
        if (null == skinProvider) {
            color = resources.getColor(resourceId);
        } else {
            try {
                color = skinProvider.getColor(resourceId);
            } catch (Resources.NotFoundException e) {
                color = resources.getColor(resourceId);
            }
        }
        return color;
    }

    /**
     * A null list returned by the provider is passed through without falling back.
     */
    public ColorStateList getSkinColorStateList(int resourceId) throws Resources.NotFoundException {
        ColorStateList colorStateList = null;
        if (null == skinProvider) {
            colorStateList = resources.getColorStateList(resourceId);
        } else {
            try {
                colorStateList = skinProvider.getColorStateList(resourceId);
            } catch (Resources.NotFoundException e) {
                colorStateList = resources.getColorStateList(resourceId);
            }
        }
        return colorStateList;
    }

    /**
     * Returns null when mgr or pi is null, for example when the package lookup failed. isSelected
     * is copied through, while checked is true only for the package saved as the current skin
     * setting.
     */
    public BookmarkItem createSkinInfo(String name, PackageManager mgr, PackageInfo pi, boolean isSelected) {
        if (mgr == null || pi == null) {
            return null;
        }
        BookmarkItem skin = new BookmarkItem();
        skin.setName(name);
        ApplicationInfo ai = pi.applicationInfo;
        String skinPackage = ai.packageName;
        skin.setAuthor(skinPackage);
        // The app's own package gets no label and the bundled default icon, and is shown as the
        // default skin.
        if (packageName.equals(skinPackage)) {
            skin.setUrl(null);
            skin.setCover(context.getResources().getDrawable(R.drawable.default_skin_icon));
        } else {
            skin.setUrl(mgr.getApplicationLabel(ai).toString());
            skin.setCover(mgr.getApplicationIcon(ai));
        }
        skin.setPath(pi.versionName);
        skin.setSelected(isSelected);
        skin.setChecked(skinPackage.equals(PrisApp.getInstance().getSkin()));
        return skin;
    }

    /**
     * If the lookup of the app's own package fails, packageInfo stays null and this returns null.
     */
    public BookmarkItem loadDefaultSkin() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The name is left null and selected is set, which is the same as for any skin loadSkin
        // builds.
        return createSkinInfo(null, packageManager, packageInfo, true);
    }

    /**
     * Returns null for an empty name or a package that is not installed, and reloadSkin then falls
     * back to the default skin.
     */
    public BookmarkItem loadSkin(String skinPackage) {
        BookmarkItem skinInfo = null;
        if (TextUtils.isEmpty(skinPackage)) {
            return skinInfo;
        }
        PackageInfo packageInfo = null;
        try {
            // The GET_ACTIVITIES flag also asks for the package's activity list, although only the
            // application info and version name are read from the result.
            packageInfo = packageManager.getPackageInfo(skinPackage, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        skinInfo = createSkinInfo(null, packageManager, packageInfo, true);
        return skinInfo;
    }
}
