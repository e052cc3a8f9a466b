/*
 * Full-screen playback screen shown over the keyguard, with clock, book and chapter names, cover
 * image, transport buttons and a music-volume seekbar over the system wallpaper. initViews wires
 * everything up, starts TimeTickThread to feed timeHandler once a second, loads the wallpaper with
 * LockScreenWallpaperTask and defers cover sizing to LockScreenActivity$2 until layout completes.
 * It talks to the rest of the app over the default EventBus, posting Counter objects and receiving
 * SelectionIndex and VoiceOption events in its onEvent methods. The receiver and bus registration
 * made during onCreate are undone in onDestroy.
 */
package com.netease.library.ui.readbook;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.library.ui.base.click.DebouncedClickListener;
import com.netease.library.ui.readbook.model.Counter;
import com.netease.library.ui.readbook.model.SelectionIndex;
import com.netease.library.ui.readbook.model.VoiceOption;
import com.netease.library.ui.readbook.view.FlickerTextView;
import com.netease.library.ui.readbook.view.UnderView;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.stat.EventTracker;

public class LockScreenActivity extends Activity {
    /**
     * Registered for the volume-changed broadcast in initViews and unregistered in onDestroy.
     */
    private ScreenReceiver screenReceiver;
    private ImageView playButton;
    private TextView bookNameView;
    private TextView chapterNameView;
    /**
     * Fields without private access are used by the numbered helper classes and
     * LockScreenWallpaperTask.
     */
    UrlImageView coverImage;
    String bookId;
    TextView timeView;
    TextView dateView;
    View wallpaperView;
    FlickerTextView shimmerText;

    /**
     * Shared with LockScreenActivity$1, which sets the music volume and reads it back into
     * volumeSeekBar.
     */
    AudioManager audioManager;
    SeekBar volumeSeekBar;
    View volumeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.initStatis(this);
        initViews();
        postStateEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.resumeStatis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.uploadAndClose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplying the flags on each focus change hides the system bars again after something
        // such as a dialog or a swipe has brought them back.
        super.onWindowFocusChanged(hasFocus);
        applyFullScreenFlags();
    }

    private void applyFullScreenFlags() {
        Window window = getWindow();
        // API 19 and 20 can only make the status bar translucent; from API 21 the window draws the
        // bar background itself, which setStatusBarColor needs, and colours it transparent. Below
        // API 19 only the visibility flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
        // Lays content out behind the status and navigation bars and hides navigation, with sticky
        // immersive mode letting a swipe reveal the bars only briefly.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void initViews() {
        // These window flags let the activity show on top of the lock screen and dismiss a
        // keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        applyFullScreenFlags();
        setContentView(R.layout.activity_lock_screen);
        screenReceiver = new ScreenReceiver(this);
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(screenReceiver, screenFilter);
        // Guarded because the default EventBus rejects registering the same subscriber twice.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        //整个page
        View layoutPage = findViewById(R.id.activity_base_framelayout);
        wallpaperView = findViewById(R.id.lock_screen_move_view);
        UnderView underView = (UnderView) findViewById(R.id.lock_screen_under_view);
        underView.setMoveView(wallpaperView);
        underView.setMainHandler(timeHandler);
        timeView = (TextView) findViewById(R.id.lock_screen_move_view_time);
        // The ticker may start before dateView is found: its messages are handled on the main
        // thread only after onCreate returns.
        TimeTickThread thread = new TimeTickThread(this);
        thread.start();
        dateView = (TextView) findViewById(R.id.lock_screen_move_view_date);
        bookNameView = (TextView) findViewById(R.id.lock_screen_move_view_book_name);
        chapterNameView = (TextView) findViewById(R.id.lock_screen_move_view_chapter_name);
        coverImage = (UrlImageView) findViewById(R.id.lock_screen_move_view_image);
        coverImage.setNeedShadow(false);
        coverImage.setImageNeedBackground(true);
        coverImage.setProperty(ImageLoader.withLocalFlag(2, true), -1, -1, 1, 0);
        playButton = (ImageView) findViewById(R.id.lock_screen_move_view_play);
        playButton.setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.lock_screen_move_view_pre)).setOnClickListener(clickListener);
        ((ImageView) findViewById(R.id.lock_screen_move_view_next)).setOnClickListener(clickListener);
        //load bg
        new LockScreenWallpaperTask(this).execute();

        //set volume seekbar
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);//volume control
        volumeLayout = findViewById(R.id.lock_screen_move_sound);
        volumeSeekBar = (SeekBar) findViewById(R.id.lock_screen_move_view_sound);
        // Range and current value are set before the listener is attached, so these calls do not
        // change the volume.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setOnSeekBarChangeListener(new LockScreenActivity$1(this));
        shimmerText = (FlickerTextView) findViewById(R.id.lock_screen_move_view_shimmer_tv);

        // Posting to the root view runs the cover sizing after the first layout pass, when view
        // positions are known.
        layoutPage.post(new LockScreenActivity$2(this));
    }

    private void postStateEvent() {
        Counter counter = new Counter();
        // Count 0 differs from the 1, 3 and 4 that the transport buttons post.
        counter.setCount(0);
        de.greenrobot.event.EventBus.getDefault().post(counter);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the lock screen is shown
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Index 1 closes the screen, as LockScreenReceiver posts after a secure keyguard is unlocked;
     * index 2 switches the button to the play icon; other values do nothing.
     */
    public void onEvent(SelectionIndex selectionIndex) {
        if (selectionIndex.getIndex() == 1) {
            finish();
        } else if (selectionIndex.getIndex() == 2) {
            updatePlayState(false);
        }
    }

    /**
     * Maps the option fields as name to bookId, description to the cover path, value to the book
     * name and subtitle to the chapter name, then sets the play button from isSelected, showing
     * pause while playing.
     */
    public void onEvent(VoiceOption voiceOption) {
        bookId = voiceOption.getName();
        String imagePath = voiceOption.getDescription();
        String bookName = voiceOption.getValue();
        String chapterName = voiceOption.getSubtitle();
        bookNameView.setText(bookName);
        chapterNameView.setText(chapterName);
        if (!TextUtils.isEmpty(imagePath)) {
            if (!URLUtil.isNetworkUrl(imagePath)) {
                imagePath = "file://" + imagePath;
            }
            // A cached bitmap is shown at once; otherwise the image is fetched and
            // LockScreenActivity$5 applies it only if the cover still expects that id.
            Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(imagePath, 2);
            if (bitmap != null) {
                coverImage.setImageBitmap(bitmap);
            } else {
                coverImage.setIconUrlCorpWithListener(imagePath, new LockScreenActivity$5(this));
            }
        } else {
            coverImage.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_bg_default_desktop));
        }
        updatePlayState(voiceOption.isSelected());
    }

    private void updatePlayState(boolean playing) {
        if (playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_pause));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.lock_screen_icon_play));
        }
    }

    /**
     * Field initializers run before onCreate, so this listener and timeHandler both exist by the
     * time initViews hands them out.
     */
    DebouncedClickListener clickListener = new LockScreenActivity$3(this);

    final Handler timeHandler = new LockScreenActivity$4(this);
}
