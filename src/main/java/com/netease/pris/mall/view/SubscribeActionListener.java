/*
 * Callbacks for menu, click and removal actions on a Subscribe item.
 */
package com.netease.pris.mall.view;

import android.view.View;

import com.netease.pris.atom.data.Subscribe;

public interface SubscribeActionListener {

    void onSubscribeMenu(Subscribe s);

    void onSubscribeClick(View v, Subscribe s);

    void onSubscribeRemove(Subscribe s);
}
