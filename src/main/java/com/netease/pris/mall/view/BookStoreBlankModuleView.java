/*
 * A module cell that binds nothing: bindItem ignores the module and position, so the cell shows
 * only what its layout inflates.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.netease.pris.atom.data.CenterModule;

public class BookStoreBlankModuleView extends CenterModuleItemLayout {

    public BookStoreBlankModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreBlankModuleView(Context context) {
        this(context, null);
    }

    @Override
    public void bindItem(@NonNull final CenterModule module, final int position) {

    }
}
