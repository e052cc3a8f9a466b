/*
 * Hosts the reward screen for one book: it reads the book id, keeps it across recreation and
 * places a RewardFragment built from it in a fragment container. It opens without an animation and
 * closes without one, so it appears and leaves instantly.
 */
package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.netease.juvpris.R;
import com.netease.library.ui.reward.fragment.RewardFragment;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;

/**
 * 图书打赏界面
 */

public class BookRewardActivity extends BaseFragmentActivity {
    private String bookId;

    /**
     * Starts the screen for a result, so the caller's onActivityResult gets whatever this screen
     * reports under requestCode.
     */
    public static void start(Activity activity, String bookId, int requestCode) {
        Intent intent = new Intent(activity, BookRewardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_book_id", bookId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only on phones that are not already in landscape; tablets and
        // landscape phones can still rotate.
        if (!PrisDeviceInfo.isTablet() && !ScreenUtils.isLandscape()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setUseBaseLayout(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_fragment_container);
        // Saved state is read before the launch intent, so a recreated activity keeps the same
        // book id.
        bookId = savedInstanceState != null ?
                savedInstanceState.getString("extra_book_id") : getIntent().getStringExtra("extra_book_id");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, RewardFragment.newInstance(bookId))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_book_id", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
