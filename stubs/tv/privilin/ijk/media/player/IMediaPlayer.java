// Stand-in for the native ijkplayer's player interface (tv.privilin.ijk, not served).
package tv.privilin.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.privilin.ijk.media.player.listeners.OnBufferingUpdateListener;
import tv.privilin.ijk.media.player.listeners.OnCompletionListener;
import tv.privilin.ijk.media.player.listeners.OnErrorListener;
import tv.privilin.ijk.media.player.listeners.OnInfoListener;
import tv.privilin.ijk.media.player.listeners.OnPreparedListener;
import tv.privilin.ijk.media.player.listeners.OnVideoSizeChangedListener;

/**
 * Player contract: set a data source, prepare asynchronously, control playback, seek and read
 * position in milliseconds, read video size and sample aspect ratio, and register one listener for
 * each of six event types.
 */
public interface IMediaPlayer {
    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException;

    void setDataSource(String path) throws IOException;

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    int getVideoSarNum();

    int getVideoSarDen();

    boolean isPlaying();

    void seekTo(long msec) throws IllegalStateException;

    long getCurrentPosition();

    long getDuration();

    void release();

    void reset();

    void setVolume(float leftVolume, float rightVolume);

    void setAudioStreamType(int streamtype);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);
}
