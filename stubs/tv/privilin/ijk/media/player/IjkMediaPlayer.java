// Stand-in for the native ijkplayer (tv.privilin.ijk, a native video decoder that is not served): a plain player
// that keeps its state and options and reports "prepared" for any source, but decodes and shows no frames.
package tv.privilin.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.privilin.ijk.media.player.listeners.OnBufferingUpdateListener;
import tv.privilin.ijk.media.player.listeners.OnCompletionListener;
import tv.privilin.ijk.media.player.listeners.OnErrorListener;
import tv.privilin.ijk.media.player.listeners.OnInfoListener;
import tv.privilin.ijk.media.player.listeners.OnPreparedListener;
import tv.privilin.ijk.media.player.listeners.OnVideoSizeChangedListener;

/**
 * Keeps playback state in fields and decodes nothing. prepareAsync posts a task to the main looper
 * that, unless release ran meanwhile, marks the player prepared and calls the prepared listener.
 * start plays only once prepared, seekTo just stores the position, and options are kept under keys
 * of category, colon and name. Video size and duration always read 0, and every listener except
 * the prepared one is dropped.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static int sLogLevel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> options = new HashMap<String, String>();
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long position;
    private float volume = 1f;
    private SurfaceHolder display;
    private Surface surface;
    private OnPreparedListener preparedListener;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void native_setFrameDelayDetectorConfig(int switchDuration, int detectInterval, int triggerDelay,
                                                          int frozenTime, int delayInterval, int reportDetail,
                                                          int startDelay) {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (dataSource == null || released) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
        if (prepared) {
            playing = true;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        playing = false;
        prepared = false;
    }

    @Override
    public void pause() throws IllegalStateException {
        playing = false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        position = msec;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
        prepared = false;
        display = null;
        surface = null;
    }

    @Override
    public void reset() {
        playing = false;
        prepared = false;
        dataSource = null;
        position = 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
