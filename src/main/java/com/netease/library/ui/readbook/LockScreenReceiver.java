/*
 * Broadcast receiver that opens LockScreenActivity when the screen turns off and, after the user
 * unlocks a secure keyguard, posts SelectionIndex 1 so that activity closes.
 */
package com.netease.library.ui.readbook;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.library.ui.readbook.model.SelectionIndex;

public class LockScreenReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Intent intentActivity = new Intent(ShareTextHelper.getContext(), LockScreenActivity.class);
            // NEW_TASK is required when starting an activity from a receiver's context; excluding
            // from recents keeps the lock screen out of the recent tasks list.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intentActivity);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 解锁
            boolean iskey_lock = false;
            // isKeyguardSecure exists from API 16; below it the flag stays false and no close
            // event is posted, and an unlock without a secure keyguard posts nothing either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // 4.1
                KeyguardManager mKeyguardManager = (KeyguardManager) ShareTextHelper.getContext()
                        .getSystemService(Context.KEYGUARD_SERVICE);
                iskey_lock = mKeyguardManager.isKeyguardSecure();
            }
            if (iskey_lock) {
                SelectionIndex selectionIndex = new SelectionIndex();
                selectionIndex.setIndex(1);
                de.greenrobot.event.EventBus.getDefault().post(selectionIndex);
            }
        }
    }

}
