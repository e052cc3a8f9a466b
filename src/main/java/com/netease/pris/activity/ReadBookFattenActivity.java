/*
 * Shows a full-screen cover page for a Subscribe book and leaves the opening to
 * OpenBookController, which reports back through OpenBookListener and an OpenBookCallback. Each
 * time the window gains focus, the cover is loaded and the book bound. When the controller calls
 * onOpened, a delayed runnable fades the cover layer out, and the fade's end asks the controller
 * to open. Taps start working after onReaderOpened and cut the wait short by fading at once.
 * onReaderOpened also schedules finish after 1.5 s, and the two failure callbacks show dialogs
 * offering a retry, the next book or closing.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.b.subscribe.OpenBookCallback;
import com.netease.b.subscribe.OpenBookController;
import com.netease.b.subscribe.OpenBookListener;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.DataReadBookFatten;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

public class ReadBookFattenActivity extends BaseActivity implements View.OnClickListener, OpenBookListener {

    OpenBookController fattenController;
    RelativeLayout fattenLayout;
    Subscribe subscribe = null;
    /**
     * True from the start to the end of fadeAnimation; onClick checks it so a tap does not restart
     * a fade already running.
     */
    boolean animating = false;
    MessageDialog openFailDialog;
    private UrlImageView coverImage;
    private AlphaAnimation fadeAnimation;
    private MessageDialog noNetDialog;
    /**
     * Taps are ignored until onReaderOpened. Either failure callback clears this flag again.
     */
    private boolean readyForClick = false;

    /**
     * Created during construction, so it posts to that thread's looper; it carries both the
     * delayed fade and the delayed finish, and onClick removes only the fade.
     */
    private final Handler handler = new Handler();
    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            fadeOutView(fattenLayout);
        }
    };

    /**
     * After the controller reports the book opened, the cover stays up for 1.5 s before fading.
     */
    private final OpenBookCallback fattenListener = new OpenBookCallback() {
        @Override
        public void onOpened() {
            scheduleFadeOut();
        }
    };

    /**
     * The book travels as a Parcelable extra under "subscribe", the key that onCreate and
     * onSaveInstanceState also use.
     */
    public static void launch(Context context, Subscribe book) {
        Intent intent = new Intent(context, ReadBookFattenActivity.class);
        intent.putExtra("subscribe", book);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.read_book_fatten);

        RelativeLayout base = (RelativeLayout) findViewById(R.id.read_book_fatten_root);
        findViewById(R.id.base_header).setVisibility(View.GONE);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Saved state takes precedence over the intent, so a recreated activity keeps a book
        // picked through the open-next dialog, which replaces subscribe.
        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable("subscribe");
        } else {
            subscribe = getIntent().getParcelableExtra("subscribe");
        }

        fattenController = new OpenBookController(this, base, this);
        fattenController.setCallback(fattenListener);

        fattenLayout = (RelativeLayout) findViewById(R.id.read_book_fatten_layout);
        fattenLayout.setOnClickListener(this);

        coverImage = (UrlImageView) findViewById(R.id.read_book_fatten_book_cover_img);
        coverImage.setOnClickListener(this);
        coverImage.setImageNeedBackground(true);
        coverImage.setProperty(2, -1, -1, 2, 0);

        ImageView coverTagImage = (ImageView) findViewById(R.id.read_book_fatten_book_cover_tag_img);
        coverTagImage.setOnClickListener(this);

        // Must run before any tap or fade runnable, because fadeOutView hands fadeAnimation
        // straight to startAnimation.
        prepareFadeAnimation();

        coverImage.setImageDrawable(SkinManager.getInstance(this)
                .getSkinDrawable(R.drawable.read_book_fatten_book_cover));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("subscribe", subscribe);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        // Runs on every focus gain, so regaining focus, for example after a dialog closes, reloads
        // the cover and binds the book again.
        if (focus) {
            if (subscribe != null) {
                showContent();
            } else {
                // 如果在启动该Activity的过程中发现监听的Intent为空了，结束自己。
                finish();
            }
        }
    }

    final void showContent() {
        loadCover();
        bindSubscribe();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path goes through this override, so each close plays the bottom-out animation
        // with no enter animation.
        overridePendingTransition(0, R.anim.activity_close_bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is nulled afterwards so the animation-end handler and bindSubscribe see
        // the teardown and skip their calls.
        fattenController.destroy();
        fattenController = null;

        subscribe = null;
    }

    final void scheduleFadeOut() {
        handler.postDelayed(hideRunnable, 1500);
    }

    private void loadCover() {
        // Drops any query string before loading; for example "a/b.jpg?w=100" becomes "a/b.jpg". A
        // null or empty link leaves the skin's default cover set in onCreate.
        String coverUrl = subscribe.getLink_Conver();
        if (coverUrl != null) {
            int pos = coverUrl.indexOf("?");
            if (pos != -1) {
                coverUrl = coverUrl.substring(0, pos);
            }
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            coverImage.setIconUrl(coverUrl);
        }
    }

    private void prepareFadeAnimation() {
        // A previous instance is cancelled before it is replaced, so it cannot keep running
        // against the layer.
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
        // Fades from opaque to transparent over 500 ms and keeps the final frame, so the layer
        // stays hidden; the end callback then triggers the controller's open.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (fattenController != null) {
                    fattenController.onOpenClicked();
                }
            }
        });
    }

    private void fadeOutView(View view) {
        if (view != null) {
            view.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        if (!readyForClick) {
            return;
        }

        // A tap removes the pending fade, so the fade runs once, right now, instead of again after
        // the delay.
        handler.removeCallbacks(hideRunnable);

        if (!animating) {
            fadeOutView(fattenLayout);
        }
    }

    private void bindSubscribe() {
        if (fattenController != null) {
            fattenController.setBook(subscribe);
        }
    }

    @Override
    public void onOpenFailed() {
        // Clearing readyForClick stops taps from fading the cover while a failure dialog is up.
        readyForClick = false;
        showOpenFailDialog();
    }

    @Override
    public void onOpenFailedNoNetwork() {
        readyForClick = false;
        showNoNetDialog();
    }

    @Override
    public void onReaderOpened() {
        readyForClick = true;
        // This runnable is separate from hideRunnable, so onClick's removeCallbacks does not
        // cancel the delayed finish.
        Runnable r = new Runnable() {

            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(r, 1500);
    }

    @Override
    public void onRemoveFromShelfConfirmed() {
    }

    private void showNoNetDialog() {
        // Returns while a dialog is still showing, so repeated failures do not stack copies.
        if (noNetDialog != null && noNetDialog.isShowing()) {
            return;
        }

        noNetDialog = MessageDialog.createWithCallback(this, -1, R.string.book_read_open_fail_title,
                R.string.book_read_open_fail_no_net, -1, R.string.book_read_open_fail_retry,
                R.string.book_read_open_fail_close_book, new MessageDialogListener() {
                    @Override
                    public void onResult(int which, int position, boolean isChecked) {
                        // A which of -1 retries the same book through showContent; -2 clears
                        // openFailDialog and finishes; any other value does nothing.
                        if (which == -1) {
                            showContent();
                        } else if (which == -2) {
                            openFailDialog = null;
                            finish();
                        }
                    }
                });
        noNetDialog.show();
    }

    private void showOpenFailDialog() {
        if (openFailDialog != null && openFailDialog.isShowing()) {
            return;
        }

        openFailDialog = MessageDialog.createWithCallback(this, -1, R.string.book_read_open_fail_title,
                R.string.book_read_open_fail, -1, R.string.book_read_open_fail_open_next,
                R.string.book_read_open_fail_close_book, new MessageDialogListener() {

                    @Override
                    public void onResult(int which, int position, boolean isChecked) {
                        if (which == -1) {
                            openFailDialog = null;
                            // The next book from DataReadBookFatten replaces subscribe. If the
                            // current user's stored BookLayout for it has columnCount 1, that is
                            // reset to 0 and saved before showContent binds it. With no next book,
                            // a toast appears and the screen finishes.
                            Subscribe book = DataReadBookFatten.getNextSubscribe(subscribe);
                            if (book != null) {
                                // 需要把下一本书记录中的状态复位
                                String userName = ServiceFacade.getInstance().getUserName();
                                BookLayout bl = BookDao.findBookRecord(ReadBookFattenActivity.this, userName,
                                        book.getId());
                                if (bl != null && bl.columnCount == 1) {
                                    bl.columnCount = 0;
                                    BookDao.updateBook(ReadBookFattenActivity.this, userName, book.getId(), bl);
                                }

                                subscribe = book;
                                showContent();
                            } else {
                                ToastUtils.showToast(ShareTextHelper.getContext(),
                                        R.string.book_read_open_fail_open_next_fail);
                                finish();
                            }
                        } else if (which == -2) {
                            openFailDialog = null;
                            finish();
                        }
                    }
                });
        openFailDialog.show();
    }
}
