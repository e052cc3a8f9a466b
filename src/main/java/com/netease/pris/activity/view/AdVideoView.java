/*
 * Wraps VideoView so that one call sets the address, registers a listener and starts playback. The
 * listener makes the video loop and mutes it once it is prepared, and stopVideo ends playback.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays an information-flow ad's video: muted and looping from the moment its address is set,
 * until stopped.
 */
public class AdVideoView extends VideoView {

    public AdVideoView(Context context) {
        super(context);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoUrl(String url) {
        // Looping and zero volume can only be set on the MediaPlayer after it is prepared, so they
        // go in this listener, which is registered before the URI is set.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                mp.setVolume(0f, 0f);
            }
        });
        setVideoURI(Uri.parse(url));
        start();
    }

    public void stopVideo() {
        stopPlayback();
    }
}
