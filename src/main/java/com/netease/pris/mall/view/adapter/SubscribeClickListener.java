/*
 * Callback for a click on a view that shows a given Subscribe.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface SubscribeClickListener {
    public void onSubscribeClick(View view, Subscribe subscribe);
}
