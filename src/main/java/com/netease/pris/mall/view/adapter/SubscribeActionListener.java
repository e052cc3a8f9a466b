/*
 * Callback that receives a view together with the Subscribe it acts on.
 */
package com.netease.pris.mall.view.adapter;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface SubscribeActionListener {
    public void onSubscribeAction(View view, Subscribe subscribe);
}
