/*
 * Opens an article when a list row is tapped.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.AdapterView;

class SubsSourceActivity$9 implements AdapterView.OnItemClickListener {
    final SubsSourceActivity activity;
    
    SubsSourceActivity$9(final SubsSourceActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // The position is passed exactly as the AdapterView reports it, with no offset for header
        // rows.
        this.activity.openArticle(position);
    }
}
