/*
 * One pager slot: its category, the page it shows and that page's saved state.
 */
package com.netease.framework.ui.pager;

import android.os.Bundle;

import com.netease.pris.atom.SubCenterCategory;

public class PageItem
{
    public SubCenterCategory category;
    public BasePage page;
    public Bundle state;
}
