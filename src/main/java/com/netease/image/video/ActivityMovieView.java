/*
 * Full-screen player built in code: onCreate reads the uri extra, builds a black frame holding a
 * centred VideoView with a MediaController, and sets the uri; playback starts in onResume. The
 * position field carries the playback point across pauses. onPause records it, onResume seeks back
 * to it, and onSaveInstanceState stores it so a recreated activity restores it in onCreate.
 * Completion and errors both finish the activity.
 */
package com.netease.image.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the uri it is started with (a local file or a stream) full screen, with the
 * system media controls, and closes when the video ends or fails.
 */
public class ActivityMovieView extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final String EXTRA_URL = "movie_url";
    private static final String STATE_POSITION = "position";

    private VideoView videoView;
    private int position;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ActivityMovieView.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // activity context launches into its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a uri the activity finishes and videoView stays null, which the null checks in
        // onResume and onPause rely on.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // The position is read before pausing, so the stored point is where playback stopped.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, position);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }
}
