/*
 * Shows a full-screen dialog that the user cannot cancel, plays the intro video named in
 * preferences, and reports the end through the completion listener. The constructor resolves the
 * path and ties the player to a surface. show() either opens the dialog or, when the file is
 * missing, completes at once. Both that early exit and the player's own end go through complete(),
 * which stops, dismisses and notifies.
 */
package com.privilin.hmcp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.PrefsStore;
import com.privilin.hmcp.utils.SystemMediaPlayer;

import java.io.File;

/**
 * Plays the downloaded intro video full screen before the game; without one it closes at once.
 * Either way the listener hears onCompletion once.
 */
public class VideoDialog extends Dialog {

    public interface CompletionListener {
        void onCompletion();
    }

    /** True when the dialog covers the whole screen. */
    public boolean fullScreen = true;
    private final HmcpPlayerListener playerListener;
    private final CompletionListener completionListener;
    private final SystemMediaPlayer player;
    private final String videoPath;
    /**
     * Set by the first complete(); any later call returns before notifying, so the listener hears
     * the end once.
     */
    private boolean completed;

    public VideoDialog(Context context, HmcpPlayerListener playerListener, CompletionListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.playerListener = playerListener;
        this.completionListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCancelable(false);
        String name = PrefsStore.getInstance(context).getString("advert_name", "");
        // The path is null when the stored name is empty or no advert directory is configured;
        // otherwise the two strings are joined as they are, so the directory must end with a
        // separator.
        videoPath = TextUtils.isEmpty(name) || AppConfig.advertPath == null ? null : AppConfig.advertPath + name;
        player = new SystemMediaPlayer(context, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete();
            }
        });
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            // Playback can start only once the surface exists, so play() runs from this callback
            // and not from show().
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
                player.play(videoPath);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // Stopping here only halts playback; it does not go through complete(), so the
            // listener is not told.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.stop();
            }
        });
        setContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // A missing file counts as completion, so the caller's next step runs without the dialog
        // ever appearing.
        if (videoPath == null || !new File(videoPath).exists()) {
            complete();
            return;
        }
        super.show();
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        player.stop();
        if (isShowing()) {
            dismiss();
        }
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }
}
