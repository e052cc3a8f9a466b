/*
 * Debounced click handler for the lock screen's play, previous and next buttons. Each records a
 * tracking event and sets a code on a new Counter, 1 for play, 3 for previous and 4 for next,
 * which is then posted on the default EventBus.
 */
package com.netease.library.ui.readbook;

import android.view.View;

import com.netease.juvpris.R;
import com.netease.library.ui.base.click.DebouncedClickListener;
import com.netease.library.ui.readbook.model.Counter;
import com.netease.pris.stat.EventTracker;

class LockScreenActivity$3 extends DebouncedClickListener {
    final LockScreenActivity activity;

    LockScreenActivity$3(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSafeClick(View view) {
        Counter counter = new Counter();
        switch (view.getId()) {
            case R.id.lock_screen_move_view_play:
                EventTracker.trackPoint("", new String[]{});
                counter.setCount(1);
                break;
            case R.id.lock_screen_move_view_pre:
                EventTracker.trackPoint("", new String[]{});
                counter.setCount(3);
                break;
            case R.id.lock_screen_move_view_next:
                EventTracker.trackPoint("", new String[]{});
                counter.setCount(4);
                break;
        }
        // The post happens for any view id; other ids send the Counter without setting its count.
        de.greenrobot.event.EventBus.getDefault().post(counter);
    }
}
