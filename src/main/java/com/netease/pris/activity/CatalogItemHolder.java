package com.netease.pris.activity;

import android.view.View;
import android.widget.TextView;

/**
 * Caches a catalog row's title view and VIP icon so getView can skip findViewById on recycled
 * rows.
 */
class CatalogItemHolder {
    final CatalogMoreAdapter adapter;
    CatalogItemHolder(CatalogMoreAdapter a) {
        adapter = a;
    }
    TextView titleView;
    View vipIcon;
}
