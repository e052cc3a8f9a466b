/*
 * Entry point for a book shortcut. It reads a book id and a local-book flag from the launching
 * intent, looks the book up in the current user's subscription database, and goes on only if the
 * book is already subscribed. When MainGridActivity is already in the activity stack, the reader
 * opens straight away; otherwise the main grid is started 300 ms later with the subscription. Any
 * other outcome, including an exception, shows a not-on-shelf toast and finishes.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ActivityStack;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookSession;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.service.task.ServiceFacade;
import com.ww.oyuHandler;

public class BookShortcutActivity extends Activity {
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        String bookId = null;
        boolean isLocalBook = false;
        try {
            Intent intent = getIntent();
            if (intent != null) {
                bookId = intent.getStringExtra("bookId");
                isLocalBook = intent.getBooleanExtra("isLocalBook", false);
                if (bookId != null) {
                    final String localbookId = bookId;
                    // Posted before the lookup, so the tracking task is queued whether or not the
                    // book is found.
                    handler.postDelayed(new BookShortcutActivity$1(this, localbookId), 2000);
                    // Probe holding only the id and type 8, used as the lookup key; the stored
                    // record replaces it when it is found.
                    Subscribe subscribe = new Subscribe(bookId, null, 8);
                    if (isLocalBook) {
                        subscribe.setLocalBook();
                    }
                    Subscribe existingSubscribe = SubscribeDbManager.findSubscribe(this, ServiceFacade.getInstance().getUserName(), subscribe);
                    if (existingSubscribe != null && existingSubscribe.isSubscribed()) {
                        this.subscribe = existingSubscribe;
                        if (ActivityStack.getInstance().hasActivity(MainGridActivity.class)) {
                            MainGridActivity.hasPendingBook = true;
                            // Finishes first, then opens the reader with this activity as the
                            // context.
                            finish();
                            openBook();
                        } else {
                            handler.postDelayed(new BookShortcutActivity$2(this), 300);
                        }
                        // Returning here skips the not-on-shelf toast below.
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.showToast(this, R.string.the_book_is_not_in_bookshelf);
        finish();
    }

    private void openBook() {
        BookSession.getInstance().reset();
        SubscribeNavigator.clearToMainGrid();
        BookShelfHelper.openBookReader(this, subscribe, true);
    }

    /**
     * Set in onCreate only when a subscribed record is found; read by openBook and by
     * BookShortcutActivity$2.
     */
    Subscribe subscribe;

    @Override
    public void onBackPressed() {
        // Back is routed to oyuHandler with argument 2, and the default back handling is not
        // called.
        oyuHandler.handleBackPressed(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
