/*
 * Fragment base with empty hooks for preparing, readiness and scrolling, plus a skin refresh that
 * applies a fragment-specific skin type to the host window. It listens to DrawerLayout events but
 * ignores them.
 */
package com.netease.pris.fragments;

import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.netease.framework.SkinManager;

public class RefreshableFragment extends BaseFragment implements DrawerLayout.DrawerListener{
    protected IBinder windowToken;
    protected final String needLoadKey = "need_load_value";
    protected final String initedKey = "IsInited";
    public void onPrepare() {}
    public void onReady() {}
    public void scrollToTop() {}

    /**
     * -1 means no skin type, so refreshSkin does nothing; override to return a type.
     */
    public int getSkinType() {
        return -1;
    }

    public void refreshSkin() {
        int st = getSkinType();
        if (st != -1) {
            // Needs the fragment attached, since the window token comes from getActivity(); it is
            // kept in windowToken.
            windowToken = getActivity().getWindow().getDecorView().getWindowToken();
            SkinManager.getInstance(getActivity()).applyForWindowType(windowToken, st);
            mFinished = false;
        }
    }
    @Override
    public void onDrawerSlide(View view, float v) {

    }
    @Override
    public void onDrawerOpened(View view) {

    }
    @Override
    public void onDrawerClosed(View view) {

    }
    @Override
    public void onDrawerStateChanged(int i) {

    }
}
