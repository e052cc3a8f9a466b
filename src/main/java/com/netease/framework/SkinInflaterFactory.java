/*
 * A LayoutInflater factory that BasePreferenceActivity installs. On construction it picks a skin
 * ResourceProvider from the app's chosen skin name and hands it to SkinManager. onCreateView
 * builds each view itself by trying the VIEW_PREFIXES in order. It sets the current typeface on
 * TextViews when asked to, and registers every created view with SkinManager together with its
 * attributes.
 */
package com.netease.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.pris.app.PrisApp;
import com.netease.pris.font.FontManager;
import com.netease.pris.image.PrisDeviceInfo;

import java.lang.reflect.Field;

class SkinInflaterFactory implements LayoutInflater.Factory {
	private Context context;
	private boolean applyTypeface;
	private LayoutInflater inflater;
	private SkinManager skinManager;

	public SkinInflaterFactory(Context context, boolean applyTypeface) {
		this.context = context;
		this.applyTypeface = applyTypeface;

		skinManager = SkinManager.getInstance(this.context.getApplicationContext());
		String skin = PrisApp.getInstance().getSkin();
		// When the skin name equals this app's package, no provider is set and SkinManager keeps
		// whatever it already holds.
		if (!this.context.getPackageName().equals(skin)) {
			ResourceProvider rp = createSkinProvider(skin);
			skinManager.setSkinProvider(rp);
		}
	}

	private ResourceProvider createSkinProvider(String skin) {
		ResourceProvider rp = null;

		if (!TextUtils.isEmpty(skin)) {
			// "pris.skin.*" names load a PackageSkin and "internal.skin.*" names use this app's
			// "_black" resources. Any other or empty name gives null, which is still passed to
			// setSkinProvider.
			if (skin.matches("pris\\.skin\\..*")) {
				try {
					rp = new PackageSkin(context, skin);
				} catch (PackageManager.NameNotFoundException e) {
					rp = null;
					e.printStackTrace();
				}
			} else if (skin.matches("internal\\.skin\\..*")) {
				rp = new InternalResourceProvider(context);
			}
		}

		return rp;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		for (String prefix : BasePreferenceActivity.VIEW_PREFIXES) {
			try {
				// On SDK levels above 20, the inflater's constructor-argument context is swapped
				// for the calling context. The finally block restores it even when createView
				// throws.
				if (PrisDeviceInfo.getSdkVersion() > 20) {
					Field field = LayoutInflater.class.getDeclaredField("mConstructorArgs");
					field.setAccessible(true);
					Object[] mConstructorArgs = (Object[]) field.get(this.inflater);
					Object lastContext = mConstructorArgs[0];
					mConstructorArgs[0] = context;
					try {
						// A name without a dot gets the current prefix; a dotted name is a full
						// class name and is used as is.
						if (-1 == name.indexOf('.')) {
							view = this.inflater.createView(name, prefix, attrs);
						} else {
							view = this.inflater.createView(name, null, attrs);
						}
					} finally {
						mConstructorArgs[0] = lastContext;
					}
				} else if (-1 == name.indexOf('.')) {
					view = this.inflater.createView(name, prefix, attrs);
				} else {
					view = this.inflater.createView(name, null, attrs);
				}
				break;
			} catch (InflateException e) {
				e.printStackTrace();
				throw e;
			} catch (ClassNotFoundException e) {
				// try the next prefix
			} catch (Exception e) {
			}
		}
		// Returning null lets LayoutInflater fall back to its own view creation for this tag.
		if (view == null) {
			view = null;
		} else {
			if (this.applyTypeface && view instanceof TextView) {
				((TextView) view).setTypeface(FontManager.getInstance().getTypeface());
			}
			if (skinManager != null) {
				// Passes the view's attributes so SkinManager can apply skin resources to it.
				skinManager.registerView(view, attrs);
			}
		}
		return view;
	}
}
