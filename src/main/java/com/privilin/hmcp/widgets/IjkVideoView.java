/*
 * Plays a stream whose picture and sound come from two separate URLs. One ijk player handles the
 * video and a second handles the audio, inside a FrameLayout that also holds a render view,
 * background image, settings panel, prompts, loading view, toasts and a bottom floating bar.
 * startPlay reads tuning values from metaInfos, configures the native frame-delay detector and
 * opens both players once a render surface exists. The prepared and surface callbacks then start
 * video when targetState asks for it. playerState and targetState are shared by every callback and
 * control method and decide whether start, seekTo and position queries reach the player.
 * Frame-delay callbacks from CcallJava drive bitrate prompts and scene events, which are recorded
 * with StatsReporter and forwarded to playerListener.
 */
package com.privilin.hmcp.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.json.builder.ParamMap;
import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.request.NetworkNotifier;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.ImageUtil;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.StatsReporter;
import com.privilin.hmcp.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.IjkMediaPlayer;
import tv.privilin.ijk.media.player.listeners.OnBufferingUpdateListener;
import tv.privilin.ijk.media.player.listeners.OnCompletionListener;
import tv.privilin.ijk.media.player.listeners.OnErrorListener;
import tv.privilin.ijk.media.player.listeners.OnInfoListener;
import tv.privilin.ijk.media.player.listeners.OnPreparedListener;
import tv.privilin.ijk.media.player.listeners.OnVideoSizeChangedListener;

/**
 * Implements MediaPlayerControl over the video player, and is registered with CcallJava in
 * startPlay to receive frame-delay and first-frame callbacks.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl, CcallJava.FrameDelayCallback {
    /**
     * Only the first entry is read in the shown code: every constructor copies it into
     * aspectRatio, which setRenderView passes to each new render view.
     */
    private static final int[] ASPECT_RATIOS = new int[]{0, 1, 2, 4, 5};
    String TAG = "IjkVideoView";
    RenderView renderView;
    private String videoPath;
    private String audioPath;
    private int sceneMethod = 0;
    private ResolutionInfo sourceResolution;
    private long sceneStartTime;
    private boolean toastShown;
    private PowerManager.WakeLock wakeLock;
    private GameOverListener countDownListener;
    private Runnable countDownTask;
    private Runnable gameOverTask;
    /**
     * Values set in this class are -1 after an error, 0 with no player, 1 after prepareAsync, 2
     * once video is prepared, 3 after start and 5 on completion. isInPlaybackState accepts every
     * value except -1, 0 and 1.
     */
    public int playerState = 0;
    int videoWidth;
    int videoHeight;
    /**
     * Last size reported by onSurfaceChanged. It is compared with the video size whenever the
     * render view asks to wait for a resize before playback starts.
     */
    int surfaceWidth;
    int surfaceHeight;
    Context appContext;
    RenderHolder surfaceHolder;
    IMediaPlayer mediaPlayer;
    IMediaPlayer audioPlayer;
    OnPreparedListener preparedListener;
    OnCompletionListener completionListener;
    OnErrorListener errorListener;
    OnInfoListener infoListener;
    int bufferPercent;
    /**
     * Seek held back until the player can seek. seekTo stores it outside a playback state,
     * onPrepared and onSurfaceChanged replay it, and restartPlayback clears it so a reopened
     * stream starts at 0.
     */
    int seekPosition;
    int videoSarNum;
    int videoSarDen;
    /**
     * Requested state. start sets it to 3 even before the player is ready, and the prepared and
     * surface-changed callbacks start playback later when they find 3. Errors and completion set
     * it to -1 and 5, while release(true) and stopAndReleasePlayers reset it to 0.
     */
    int targetState;
    int videoRotation;
    private boolean canPauseFlag;
    private boolean canSeekBackwardFlag;
    private boolean canSeekForwardFlag;
    protected ToastView toastView;
    /**
     * Key/value settings and message templates read by getMetaInfoWithDefault, startPlay, start
     * and onFrameDelay; each of these readers checks for null before use.
     */
    protected HashMap<String, String> metaInfos;
    protected List<ResolutionInfo> resolutionList;
    /**
     * Entry chosen from resolutionList by updateResolutionList. start copies it into
     * curResolution, so the two differ only between a new selection and the next successful start.
     */
    protected ResolutionInfo resolution;
    protected ResolutionInfo curResolution;
    protected int bitRate;
    protected String minBitRate;
    protected HmcpPlayerListener playerListener;
    private PromptView promptView;
    protected SettingsView settingsView;
    private LoadingView loadingView;
    protected int bgResId;
    protected int bgWidth;
    protected int bgHeight;
    protected Bitmap backgroundBitmap;
    protected ImageView backgroundView;
    protected String detectInterval;
    protected String switchDuration;
    protected String triggerDelay;
    protected String frozenTime;
    protected String delayInterval;
    protected String frameDelayValue;
    /**
     * remindTime, countdownTime and playTime are used as Handler delays, so they are milliseconds.
     * A playTime of 0 disables every time-based toast, and clearTimeState zeroes all three.
     */
    protected int remindTime;
    protected int countdownTime;
    protected int playTime;
    protected ScreenOrientation orientation;
    /**
     * showToast shows nothing unless this is true; the countdown toast is not gated by it.
     */
    protected boolean needShowToast;
    protected List<TipsInfo> tipsList;
    private PromptView networkErrorView;
    private BottomFloatingLayer bottomFloatingView;
    /**
     * Created in initPlayer with the no-argument constructor, so it runs posted work on the looper
     * of the thread that built the view. onFirstFrameArrival and onFrameDelay post their view work
     * through it.
     */
    protected Handler handler;
    protected boolean settingsEnabled;
    /**
     * Set once onFrameDelay has triggered an automatic switch to the minimum bitrate.
     */
    protected boolean autoSwitched;
    /**
     * Holds the id of the default-choice entry each time getResolution selects one by default.
     */
    protected String pendingValue;
    protected String pendingTip;
    protected int reserved;

    /**
     * Sizes are read back from the player rather than from the callback arguments. A zero width or
     * height is ignored, so the render view keeps its last size until real dimensions arrive.
     */
    OnVideoSizeChangedListener mSizeChangedListener = new OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                }
                requestLayout();
            }
        }
    };
    /**
     * Runs when the video player finishes preparing; it decides whether to start now or leave it
     * to onSurfaceChanged.
     */
    OnPreparedListener videoPreparedListener = new OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // State 2 is set first so the seekTo and start calls below see a playback-ready
            // player.
            playerState = 2;
            StatsReporter.recordEvent("12034");
            HmcpLogUtil.info(TAG, "OnPreparedListener===onPrepared()");
            // The client listener receives the mediaPlayer field, not the mp argument.
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            hideLoadingView();
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // The pending seek is copied first because seekTo resets seekPosition to 0 once it
            // reaches the player. The local keeps the original value for the check below.
            int seekToPosition = seekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }

            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    renderView.setVideoSize(videoWidth, videoHeight);
                    renderView.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
                    // Playback starts here only when the render view does not wait for a resize,
                    // or when the surface already matches the video. Otherwise nothing happens,
                    // and onSurfaceChanged starts playback once the sizes agree. For example, a
                    // 1280x720 video on a 1920x1080 surface with waiting enabled defers the start.
                    if (!renderView.shouldWaitForResize() || surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                        if (targetState == 3) {
                            start();
                        } else if (!isPlaying() && seekToPosition == 0 && getCurrentPosition() > 0) {
                            return;
                        }

                        return;
                    }
                }
            } else if (targetState == 3) {
                start();
            }

        }
    };
    /**
     * Audio starts as soon as it is prepared, regardless of targetState or the video's progress,
     * so sound and picture start independently.
     */
    OnPreparedListener audioPreparedListener = new OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            HmcpLogUtil.info(TAG, "mAudioPreparedListener===mAudioPlayer");
            StatsReporter.recordEvent("12033");
            audioPlayer.start();
        }
    };
    private OnCompletionListener videoCompletionListener = new OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            HmcpLogUtil.info(TAG, "onCompletion");
            playerState = 5;
            targetState = 5;
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }

        }
    };
    /**
     * Forwards every info event to the client listener first, then logs the known codes. Only the
     * rotation code changes any state.
     */
    private OnInfoListener videoInfoListener = new OnInfoListener() {
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            if (infoListener != null) {
                infoListener.onInfo(mp, arg1, arg2);
            }

            switch (arg1) {
                case 3:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                    break;
                case 700:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                    break;
                case 701:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_BUFFERING_START:");
                    break;
                case 702:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_BUFFERING_END:");
                    break;
                case 703:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_NETWORK_BANDWIDTH: " + arg2);
                    break;
                case 800:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_BAD_INTERLEAVING:");
                    break;
                case 801:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_NOT_SEEKABLE:");
                    break;
                case 802:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_METADATA_UPDATE:");
                    break;
                case 901:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                    break;
                case 902:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                    break;
                case 10001:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + arg2);
                    // The base rotation is 90 in portrait and 0 otherwise, and the reported angle
                    // is added to it, so portrait with arg2 90 gives the render view 180. Only the
                    // base is kept in videoRotation, and setRenderView reapplies it to a new
                    // render view.
                    videoRotation = orientation == ScreenOrientation.PORTRAIT ? 90 : 0;
                    if (renderView != null) {
                        renderView.setVideoRotation(videoRotation + arg2);
                    }
                    break;
                case 10002:
                    HmcpLogUtil.info(TAG, "MEDIA_INFO_AUDIO_RENDERING_START:");
            }

            // Returns true for every code, including ones not listed.
            return true;
        }
    };
    /**
     * Sets both states to -1, which makes isInPlaybackState false until the players are reopened.
     * The client listener gets the mediaPlayer field, and the loading view is hidden.
     */
    private OnErrorListener videoErrorListener = new OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            HmcpLogUtil.error(TAG, "Error: " + framework_err + "," + impl_err);
            StatsReporter.recordEventWithData("12036", "" + framework_err);
            playerState = -1;
            targetState = -1;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, framework_err, impl_err);
            }

            hideLoadingView();
            return true;
        }
    };
    /**
     * Audio errors are only logged and recorded. playerState is untouched and audioPlayer stays
     * non-null, so isInPlaybackState and the video carry on.
     */
    private OnErrorListener audioErrorListener = new OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            StatsReporter.recordEventWithData("12035", "" + framework_err);
            HmcpLogUtil.error(TAG, "mAudioPreparedListener===Error: " + framework_err + "," + impl_err);
            return true;
        }
    };
    /**
     * Stores the latest percent for getBufferPercentage; nothing else reacts to it.
     */
    private OnBufferingUpdateListener bufferingListener = new OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            HmcpLogUtil.info(TAG, "onBufferingUpdate");
            bufferPercent = percent;
        }
    };
    /**
     * Links the render surface lifecycle to the players; each callback first checks that it comes
     * from the current render view.
     */
    RenderCallback renderCallback = new RenderCallback() {
        public void onSurfaceDestroyed(@NonNull RenderHolder holder) {
            // Callbacks from a render view that setRenderView has already replaced are logged and
            // ignored.
            if (holder.getRenderView() != renderView) {
                HmcpLogUtil.info(TAG, "onSurfaceDestroyed: unmatched render callback\n");
            } else {
                HmcpLogUtil.info(TAG, "===onSurfaceDestroyed==");
                StatsReporter.recordEvent("12041");
                // The holder is cleared before release, so a later openVideoAndAudio does nothing
                // until a new surface is created.
                surfaceHolder = null;
                release(true);
            }
        }

        public void onSurfaceCreated(@NonNull RenderHolder holder, int width, int height) {
            if (holder.getRenderView() != renderView) {
                HmcpLogUtil.info(TAG, "onSurfaceCreated: unmatched render callback\n");
            } else {
                HmcpLogUtil.info(TAG, "===onSurfaceCreated==");
                StatsReporter.recordEvent("12040");
                surfaceHolder = holder;
                // With a player already open, the new surface is simply bound to it. With none,
                // onRenderReady runs, which is empty in this class.
                if (mediaPlayer != null) {
                    bindDisplay(mediaPlayer, holder);
                } else {
                    onRenderReady();
                }

            }
        }

        // Resumes playback after a size change when the same conditions as onPrepared hold.
        public void onSurfaceChanged(@NonNull RenderHolder holder, int format, int w, int h) {
            if (holder.getRenderView() != renderView) {
                HmcpLogUtil.info(TAG, "onSurfaceChanged: unmatched render callback\n");
            } else {
                HmcpLogUtil.info(TAG, "===onSurfaceChanged==");
                // Playback continues only when a player exists, start has been requested, and the
                // size check passes. Any pending seek is applied before start.
                boolean isValidState = targetState == 3;
                surfaceWidth = w;
                surfaceHeight = h;
                boolean hasValidSize = !renderView.shouldWaitForResize() || videoWidth == w && videoHeight == h;
                if (mediaPlayer == null || !isValidState || !hasValidSize) {
                    return;
                }

                if (seekPosition != 0) {
                    seekTo(seekPosition);
                }

                start();
            }
        }
    };
    private int aspectRatio;
    private List<Integer> renderTypes;
    private int renderIndex;
    private int renderType;

    /**
     * Every constructor sets the same defaults before initPlayer. renderTypes and aspectRatio must
     * exist first, because initRenderTypes fills the list and setRenderView applies the ratio.
     */
    public IjkVideoView(Context context) {
        super(context);
        this.surfaceHolder = null;
        this.mediaPlayer = null;
        this.audioPlayer = null;
        this.targetState = 0;
        this.canPauseFlag = true;
        this.canSeekBackwardFlag = true;
        this.canSeekForwardFlag = true;
        this.bgResId = -1;
        this.aspectRatio = ASPECT_RATIOS[0];
        this.renderTypes = new ArrayList();
        this.renderIndex = 0;
        this.renderType = 0;
        this.initPlayer(context);
    }

    /**
     * Same defaults as the one-argument constructor; the attributes are passed only to
     * FrameLayout.
     */
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.surfaceHolder = null;
        this.mediaPlayer = null;
        this.audioPlayer = null;
        this.targetState = 0;
        this.canPauseFlag = true;
        this.canSeekBackwardFlag = true;
        this.canSeekForwardFlag = true;
        this.bgResId = -1;
        this.aspectRatio = ASPECT_RATIOS[0];
        this.renderTypes = new ArrayList();
        this.renderIndex = 0;
        this.renderType = 0;
        this.initPlayer(context);
    }

    /**
     * Same defaults again; defStyleAttr is passed only to FrameLayout.
     */
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.surfaceHolder = null;
        this.mediaPlayer = null;
        this.audioPlayer = null;
        this.targetState = 0;
        this.canPauseFlag = true;
        this.canSeekBackwardFlag = true;
        this.canSeekForwardFlag = true;
        this.bgResId = -1;
        this.aspectRatio = ASPECT_RATIOS[0];
        this.renderTypes = new ArrayList();
        this.renderIndex = 0;
        this.renderType = 0;
        this.initPlayer(context);
    }

    /**
     * Builds a new ToastView on every call and hands it the current countDownListener. The
     * listener therefore has to be set before the countdown task runs for completion to be
     * reported. The text template comes from the toast_countdown metadata.
     */
    private void showCountdownToast(int countDownSecs) {
        HmcpLogUtil.info(this.TAG, "===startCountDownToast====" + countDownSecs);
        this.toastView = new ToastView(this, this.getContext());
        this.toastView.setGameOverListener(this.countDownListener);
        this.toastView.startCountDown(countDownSecs, this.getMetaInfo("toast_countdown"));
    }

    /**
     * Builds the child views and system handles once per view, and leaves both states at 0 with no
     * player.
     */
    private void initPlayer(Context context) {
        this.orientation = ScreenOrientation.LANDSCAPE;
        // The application context, not the view's, is used for system services and for the
        // players' data sources.
        this.appContext = context.getApplicationContext();
        PowerManager pm = (PowerManager) this.appContext.getSystemService("power");
        // The wake lock is only created here; onResume acquires it and onPause releases it.
        this.wakeLock = pm.newWakeLock(26, "My Lock");
        this.handler = new Handler();
        // The render view is added first. setRenderView always inserts it at child index 0, so the
        // background and settings views added next sit above the video.
        this.initRenderTypes();
        this.initBackgroundView();
        this.initSettingsView();
        this.initBottomFloatingView();
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.playerState = 0;
        this.targetState = 0;
    }

    /**
     * A null holder detaches the player's display, and a null player is ignored.
     */
    private void bindDisplay(IMediaPlayer player, RenderHolder holder) {
        if (player != null) {
            if (holder == null) {
                player.setDisplay(null);
            } else {
                holder.bindMediaPlayer(player);
            }

        }
    }

    /**
     * Builds the bottom floating layer once; showBottomFloatingView and hideBottomFloatingView act
     * on it.
     */
    private void initBottomFloatingView() {
        this.bottomFloatingView = new BottomFloatingLayer(this, this.getContext());
    }

    /**
     * An ImageView that fills this view; it stays empty until setBackgroundImage gives it a
     * bitmap.
     */
    private void initBackgroundView() {
        this.backgroundView = new ImageView(this.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        this.backgroundView.setLayoutParams(params);
        this.addView(this.backgroundView);
    }

    private void initSettingsView() {
        this.settingsView = new SettingsView(this.getContext());
        this.addView(this.settingsView);
    }

    /**
     * Drops any pending seek so the stream starts from 0, reopens both players, then asks for
     * layout and redraw.
     */
    private void restartPlayback() {
        this.seekPosition = 0;
        this.openVideoAndAudio();
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Unlike release, this stops each player before releasing it and clears targetState whenever a
     * video player existed. Audio focus is abandoned even when neither player existed.
     */
    private void stopAndReleasePlayers() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.playerState = 0;
            this.targetState = 0;
        }

        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
            this.audioPlayer.release();
            this.audioPlayer = null;
        }

        AudioManager audioManager = (AudioManager) this.appContext.getSystemService("audio");
        audioManager.abandonAudioFocus(null);
    }

    /**
     * Opens both players on the current surface. It is called from restartPlayback and does
     * nothing until a surface holder exists.
     */
    @TargetApi(23)
    private void openVideoAndAudio() {
        // All three must be present. Without a surface holder this returns silently, and
        // onSurfaceCreated later either binds an existing player or calls onRenderReady.
        if (this.videoPath != null && this.surfaceHolder != null && this.audioPath != null) {
            // release(false) discards the old players but keeps targetState. A start requested
            // before reopening therefore still fires when the new video is prepared.
            this.release(false);
            if (this.resolution != null) {
                StatsReporter.recordEventWithData("12039", this.resolution.id + ":" + this.resolution.bitRate);
            }

            // Either failure marks both states -1 and goes through videoErrorListener with codes
            // (1, 0). The client error listener and the loading view are handled as for a player
            // error, and the message is recorded.
            try {
                if (!TextUtils.isEmpty(this.videoPath)) {
                    this.mediaPlayer = this.createPlayer(false);
                    HmcpLogUtil.info(this.TAG, "createPlayer===mMediaPlayer");
                    this.mediaPlayer.setOnPreparedListener(this.videoPreparedListener);
                    this.mediaPlayer.setOnVideoSizeChangedListener(this.mSizeChangedListener);
                    this.mediaPlayer.setOnCompletionListener(this.videoCompletionListener);
                    this.mediaPlayer.setOnErrorListener(this.videoErrorListener);
                    this.mediaPlayer.setOnInfoListener(this.videoInfoListener);
                    this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingListener);
                    this.bufferPercent = 0;
                    StatsReporter.recordEvent("12087");
                    // On API levels above 14 the Context and Uri overload is used; older devices
                    // receive the raw path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        this.mediaPlayer.setDataSource(this.appContext, Uri.parse(this.videoPath), null);
                    } else {
                        this.mediaPlayer.setDataSource(this.videoPath);
                    }

                    this.bindDisplay(this.mediaPlayer, this.surfaceHolder);
                    // Focus is requested below for the same stream with a permanent gain.
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.mediaPlayer.setScreenOnWhilePlaying(true);
                    this.mediaPlayer.prepareAsync();
                    // The state stays 1 until videoPreparedListener sets 2; start calls made in
                    // between only record targetState.
                    this.playerState = 1;
                }

                // The audio player gets only the prepared and error listeners, so it reports no
                // size, completion, info or buffering events.
                if (!TextUtils.isEmpty(this.audioPath)) {
                    AudioManager audioManager = (AudioManager) this.appContext.getSystemService("audio");
                    // The focus result is only logged; the audio player is created whatever focus
                    // is granted.
                    int audioManagerResult = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    HmcpLogUtil.info(this.TAG, "AudioManager===result=>" + audioManagerResult);
                    this.audioPlayer = this.createPlayer(true);
                    this.audioPlayer.setOnPreparedListener(this.audioPreparedListener);
                    this.audioPlayer.setOnErrorListener(this.audioErrorListener);
                    HmcpLogUtil.info(this.TAG, "createPlayer===mAudioPlayer");
                    StatsReporter.recordEvent("12086");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        this.audioPlayer.setDataSource(this.appContext, Uri.parse(this.audioPath), null);
                    } else {
                        this.audioPlayer.setDataSource(this.audioPath);
                    }

                    this.audioPlayer.setAudioStreamType(3);
                    this.audioPlayer.prepareAsync();
                }
            } catch (IOException e) {
                HmcpLogUtil.error(this.TAG, "Unable to open content: " + this.videoPath, e);
                this.playerState = -1;
                this.targetState = -1;
                this.videoErrorListener.onError(this.mediaPlayer, 1, 0);
                StatsReporter.recordEncodedUrl("openVideoAndAudio:: mMediaPlayer error=>" + e.toString());
            } catch (IllegalArgumentException e) {
                HmcpLogUtil.error(this.TAG, "Unable to open content: " + this.videoPath, e);
                this.playerState = -1;
                this.targetState = -1;
                this.videoErrorListener.onError(this.mediaPlayer, 1, 0);
                StatsReporter.recordEncodedUrl("openVideoAndAudio:: mMediaPlayer error=>" + e.toString());
            }

        }
    }

    /**
     * Shows at most once until clearTimeState resets toastShown. The flag is set even when
     * playTime is not above countdownTime, and in that case no toast appears. The text is the
     * toast_play_time template filled with the formatted playTime.
     */
    private void showPlayTimeToast() {
        if (!this.toastShown && this.playTime != 0) {
            HmcpLogUtil.info(this.TAG, "===start====show toast===");
            this.toastShown = true;
            if (this.playTime > this.countdownTime) {
                String toastString = this.getMetaInfoWithDefault("toast_play_time", StringUtil.formatDuration(this.appContext, this.playTime));
                this.showToast(toastString);
            }
        }

    }

    /**
     * Only the audio player's volume changes; both players keep playing.
     */
    private void turnOffSound() {
        HmcpLogUtil.info(this.TAG, "===turnOffSound====");
        if (this.audioPlayer != null) {
            this.audioPlayer.setVolume(0.0F, 0.0F);
        }

    }

    private void turnOnSound() {
        HmcpLogUtil.info(this.TAG, "===turnOnSound====");
        if (this.audioPlayer != null) {
            this.audioPlayer.setVolume(1.0F, 1.0F);
        }

    }

    /**
     * Posts the game-over reminder remindTime before the play time ends. It needs a nonzero
     * playTime greater than remindTime.
     */
    private void scheduleGameOverToast() {
        HmcpLogUtil.info(this.TAG, "===showGameOverToast====mPlayTime==" + this.playTime + "===mRemindTime==>" + this.remindTime);
        if (this.playTime != 0 && this.playTime > this.remindTime && this.handler != null) {
            this.gameOverTask = new Runnable() {
                public void run() {
                    String overPromptTips = getMetaInfoWithDefault("toast_game_over", StringUtil.formatDuration(appContext, remindTime));
                    HmcpLogUtil.info(TAG, "===showGameOverToast====" + overPromptTips);
                    showToast(overPromptTips);
                }
            };
            // The delay is the difference: playTime 600000 with remindTime 60000 posts the toast
            // after 540000 ms.
            this.handler.postDelayed(this.gameOverTask, (long) (this.playTime - this.remindTime));
        }

    }

    /**
     * Arranges the countdown toast. When playTime is above countdownTime it is posted for later;
     * otherwise the countdown begins at once with playTime as its length.
     */
    private void scheduleCountdownToast() {
        HmcpLogUtil.debug(this.TAG, "===showCountDownToast====mPlayTime==" + this.playTime + "===mCountdownTime==>" + this.countdownTime);
        if (this.playTime != 0) {
            if (this.playTime > this.countdownTime) {
                HmcpLogUtil.info(this.TAG, "===startCountDownToast====" + (this.playTime - this.countdownTime));
                if (this.handler != null) {
                    // Any earlier countdown task is removed first, so calling this again does not
                    // leave two countdowns queued.
                    if (this.countDownTask != null) {
                        this.handler.removeCallbacks(this.countDownTask);
                    }

                    this.countDownTask = new Runnable() {
                        public void run() {
                            HmcpLogUtil.info(TAG, "===startCountDownToast====");
                            showCountdownToast(countdownTime);
                        }
                    };
                    // For example, playTime 600000 and countdownTime 60000 post the task after
                    // 540000 ms, and it then counts down countdownTime.
                    this.handler.postDelayed(this.countDownTask, (long) (this.playTime - this.countdownTime));
                }
            } else {
                // For example, playTime 30000 with countdownTime 60000 starts a 30000 countdown
                // immediately.
                this.showCountdownToast(this.playTime);
            }
        }

    }

    /**
     * Removes both pending tasks and nulls their fields, so a later schedule starts fresh.
     */
    private void cancelScheduledToasts() {
        if (this.handler != null) {
            if (this.gameOverTask != null) {
                this.handler.removeCallbacks(this.gameOverTask);
                this.gameOverTask = null;
            }

            if (this.countDownTask != null) {
                this.handler.removeCallbacks(this.countDownTask);
                this.countDownTask = null;
            }
        }

    }

    /**
     * Only the most recent ToastView is reachable, because showToast and showCountdownToast
     * replace this field each time.
     */
    private void clearToastView() {
        if (this.toastView != null) {
            this.toastView.setGameOverListener(null);
            this.toastView.stopCountDown();
        }

    }

    /**
     * The list is cleared and then always holds the single value 2. With renderIndex at 0,
     * setRender builds a TextureRenderView. stopPlay calls this too, which installs a fresh
     * texture view.
     */
    private void initRenderTypes() {
        this.renderTypes.clear();
        if (this.renderTypes.isEmpty()) {
            this.renderTypes.add(2);
        }

        this.renderType = this.renderTypes.get(this.renderIndex);
        this.setRender(this.renderType);
    }

    /**
     * Same as getMetaInfoWithDefault with an empty fill value.
     */
    protected String getMetaInfo(String key) {
        HmcpLogUtil.info(this.TAG, "==getMetaInfoByKey====" + key);
        return this.getMetaInfoWithDefault(key, "");
    }

    /**
     * Called from onSurfaceCreated when a surface appears before any player exists; empty in this
     * class.
     */
    protected void onRenderReady() {
    }

    /**
     * A value of -1 means no background, and bgResId starts at -1. The resource is decoded once
     * into backgroundBitmap, then refitted to bgWidth x bgHeight and shown on every call.
     * recycleBackground clears that cache, so the next call decodes again.
     */
    protected void setBackgroundImage(Context context, int rectId) {
        if (rectId != -1) {
            if (this.backgroundBitmap == null) {
                HmcpLogUtil.debug(this.TAG, "setBackgroundBitmap for Resources");
                this.backgroundBitmap = ImageUtil.decodeSampledBitmap(context.getResources(), rectId, this.bgWidth, this.bgHeight);
            }

            this.backgroundBitmap = ImageUtil.autoScreen(this.backgroundBitmap, this.bgWidth, this.bgHeight);
            this.backgroundView.setImageBitmap(this.backgroundBitmap);
            this.backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            this.backgroundView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The network error prompt has its own PromptView, separate from promptView, and never gets a
     * click listener. The ordinary prompt is hidden and the settings panel goes to View.GONE.
     */
    protected void showNetworkErrorPrompt(String msgPrompt, int msgMode) {
        if (this.networkErrorView == null) {
            this.networkErrorView = new PromptView(this, this.getContext(), this.orientation, this.playerListener);
        }

        this.hidePrompt();
        this.networkErrorView.showPrompt(msgPrompt, msgMode, null);
        this.setBackgroundImage(this.getContext(), this.bgResId);
        this.setSettingsViewVisibility(8);
    }

    /**
     * Hides the network prompt, loading view, floating bar and settings panel before showing the
     * main prompt over the background image.
     */
    protected void showPromptWithListener(String msgPrompt, int msgMode, View.OnClickListener listener) {
        this.hideNetworkErrorPrompt();
        this.hideLoadingView();
        this.hideBottomFloatingView();
        this.setSettingsViewVisibility(8);
        // Tip rotation is set only when promptView is first built, so later changes to tipsList or
        // revolveTime do not reach an existing prompt. revolveTime must be an integer string, and
        // an empty value skips rotation.
        if (this.promptView == null) {
            this.promptView = new PromptView(this, this.getContext(), this.orientation, this.playerListener);
            String revolveTime = this.getMetaInfo("revolveTime");
            HmcpLogUtil.debug(this.TAG, "showPrompt REVOLVE_TIME = " + revolveTime);
            if (!TextUtils.isEmpty(revolveTime)) {
                this.promptView.setTips(this.tipsList, Integer.parseInt(revolveTime));
            }
        }

        this.setBackgroundImage(this.getContext(), this.bgResId);
        // The recommendation info is fetched again from HmcpManager on every call.
        this.promptView.setRecommendInfo(HmcpManager.getInstance().getRecommendInfo());
        this.promptView.showPrompt(msgPrompt, msgMode, listener);
    }

    /**
     * Both URLs must be non-empty or nothing happens. The toast timers are scheduled before the
     * players open, so playTime, remindTime and countdownTime must already be set.
     */
    protected void startPlay(String url, String audioUrl) {
        HmcpLogUtil.info(this.TAG, "startPlay===>" + url + "===audioPath==>" + audioUrl);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(audioUrl)) {
            this.scheduleGameOverToast();
            this.scheduleCountdownToast();
            this.setSettingsViewVisibility(0);
            this.videoPath = url;
            this.audioPath = audioUrl;
            // Native libraries are loaded before any IjkMediaPlayer is constructed in
            // createPlayer.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("player/libijkplayer_privilin.so");
            // Missing keys fall back to defaults: switchBR_duration 0, detect_interval 500,
            // frameDelayInfo_triggerDelayTimeSinceLastCheck 150, and 0 for the rest. Every value
            // must parse as an int for the native call. Without metaInfos, no detector
            // configuration is sent at all.
            if (this.metaInfos != null) {
                this.switchDuration = this.metaInfos.get("switchBR_duration");
                this.switchDuration = TextUtils.isEmpty(this.switchDuration) ? "0" : this.switchDuration;
                this.detectInterval = this.metaInfos.get("detect_interval");
                this.detectInterval = TextUtils.isEmpty(this.detectInterval) ? "500" : this.detectInterval;
                this.triggerDelay = this.metaInfos.get("frameDelayInfo_triggerDelayTimeSinceLastCheck");
                this.triggerDelay = TextUtils.isEmpty(this.triggerDelay) ? "150" : this.triggerDelay;
                this.frozenTime = this.metaInfos.get("switchBR_frozentime");
                this.frozenTime = TextUtils.isEmpty(this.frozenTime) ? "0" : this.frozenTime;
                this.delayInterval = this.metaInfos.get("frameDelayInfo_interval");
                this.delayInterval = TextUtils.isEmpty(this.delayInterval) ? "0" : this.delayInterval;
                String isReportDetailInfo = this.metaInfos.get("frameDelayInfo_isReportDetailInfo");
                isReportDetailInfo = TextUtils.isEmpty(isReportDetailInfo) ? "0" : isReportDetailInfo;
                String frameDelayStartDelayTime = this.metaInfos.get("frameDelayStartDelayTime");
                frameDelayStartDelayTime = TextUtils.isEmpty(frameDelayStartDelayTime) ? "0" : frameDelayStartDelayTime;
                HmcpLogUtil.debug(this.TAG, "mAutoSwitchDuration = " + this.switchDuration + ";mAutoSwitchDetectInterval = " + this.detectInterval + ";mAutoSwitchPlayTimeDelay = " + this.triggerDelay + ";mAutoSwitchFrozentime = " + this.frozenTime + ";mDelayCalculateInterval = " + this.delayInterval + ";mFrameDelayInfo_isReportDetailInfo = " + isReportDetailInfo + ";mFrameDelayStartDelayTime = " + frameDelayStartDelayTime + ";");
                IjkMediaPlayer.native_setFrameDelayDetectorConfig(Integer.parseInt(this.switchDuration), Integer.parseInt(this.detectInterval), Integer.parseInt(this.triggerDelay), Integer.parseInt(this.frozenTime), Integer.parseInt(this.delayInterval), Integer.parseInt(isReportDetailInfo), Integer.parseInt(frameDelayStartDelayTime));
            }

            // From here on, onFrameDelay, onFirstFrameArrival and reportFrameDelayInfo can be
            // called on this view; stopPlay unregisters it.
            CcallJava.setOnFrameDelayListener(this);
            String delayTimeMillis = this.getMetaInfo("delay_time");
            // Only a positive integer delay_time is passed on; a parse failure is logged, recorded
            // and otherwise ignored.
            if (!TextUtils.isEmpty(delayTimeMillis)) {
                try {
                    int delaytime = Integer.parseInt(delayTimeMillis);
                    if (delaytime > 0) {
                        String returnInfo = CcallJava.setFrameDelayMillis(delaytime);
                        HmcpLogUtil.info(this.TAG, "setFrameDelayMillis===>" + delaytime + "return==>:" + returnInfo);
                    }
                } catch (NumberFormatException e) {
                    HmcpLogUtil.error(this.TAG, e.toString());
                    StatsReporter.recordEncodedUrl("delayTimeMillis::NumberFormatException=>" + e.toString());
                }
            }

            // Opening needs a surface. If none exists yet, the start below only records
            // targetState 3, and the surface and prepared callbacks start playback later.
            this.restartPlayback();
            HmcpLogUtil.info(this.TAG, "startPlay===>isShow==>" + this.isShown());
            // isShown is false if this view or any ancestor is not visible or attached; a hidden
            // view then waits for an explicit start call.
            if (this.isShown()) {
                this.start();
            }

        }
    }

    /**
     * Passing a null list keeps the current resolutionList and only re-selects by id.
     */
    protected void updateResolution(String id, boolean refresh) {
        this.updateResolutionList(null, id, refresh);
    }

    protected void showBottomFloatingView(String prompt, boolean isSuccess, boolean needHide, boolean needRollback) {
        HmcpLogUtil.info(this.TAG, "===showBottomFloatingView====prompt==>" + prompt);
        if (this.bottomFloatingView != null && prompt != null) {
            this.bottomFloatingView.show(prompt, isSuccess, needHide, needRollback);
        }

    }

    /**
     * A null or empty list keeps the previous list. Selection is by id, and an empty defaultId
     * picks the entry whose defaultChoice is "1".
     */
    protected void updateResolutionList(List<ResolutionInfo> resList, String defaultId, boolean isChange) {
        if (resList != null && resList.size() > 0) {
            this.resolutionList = resList;
        }

        this.resolution = this.getResolution(this.resolutionList, null, defaultId);
        if (this.settingsView != null && this.resolution != null) {
            HmcpLogUtil.debug(this.TAG, "=setResolutionList==onFrameDelay====resolution id===>" + this.resolution.id + "level==>" + this.resolution.peakBitRate);
            // settingsView receives the argument as given, which may be null, not the stored list.
            this.settingsView.setResolutionList(resList, this.resolution.id, isChange);
        }
    }

    public void autoSwitchResolution(ResolutionInfo resolution, int bitRate) {
        if (this.settingsView != null) {
            HmcpLogUtil.debug(this.TAG, "autoSwitchResolution bitRate = " + bitRate);
            this.settingsView.autoSwitchResolution(resolution, bitRate);
        }
    }

    /**
     * value is not a fallback. The template found for key is passed with value to
     * StringUtil.fillPlaceholder, and that result is returned. A key that is missing or empty in
     * metaInfos is recorded.
     */
    protected String getMetaInfoWithDefault(String key, String value) {
        HmcpLogUtil.info(this.TAG, "==getMetaInfoByKey====key===" + key + "===value===" + value);
        String tips = "";
        if (this.metaInfos != null) {
            if (!TextUtils.isEmpty(key)) {
                tips = this.metaInfos.get(key);
                if (TextUtils.isEmpty(tips)) {
                    StatsReporter.recordEncodedUrl("getMetaInfoByKey::key = " + key + "value is null");
                }
            }
        } else {
            HmcpLogUtil.error(this.TAG, "==getMetaInfoByKey====mMetaInfos == null");
            // Without metaInfos the template comes from resources: the network-unavailable prompt
            // for prompt_network_unavailable, and a generic error prompt for other keys.
            // revolveTime keeps an empty template, so callers' isEmpty checks skip the parse.
            if ("prompt_network_unavailable".equals(key)) {
                tips = this.getResources().getString(R.string.privilin_hmcp_network_unavailable_prompt);
            } else if (!key.equals("revolveTime")) {
                tips = this.getResources().getString(R.string.privilin_hmcp_error_prompt);
            }

            StatsReporter.recordEncodedUrl("getMetaInfoByKey::key = " + key + "value is null");
        }

        value = StringUtil.fillPlaceholder(tips, value);
        HmcpLogUtil.info(this.TAG, "==getMetaInfoByKey====tip==value=" + value);
        return value;
    }

    /**
     * Only hides the loading view unless both paths are set. Because the paths are nulled at the
     * end, a second call does nothing more.
     */
    protected void stopPlay() {
        HmcpLogUtil.info(this.TAG, "==stopPlay===" + this.videoPath + "===audioPath==>" + this.audioPath);
        this.hideLoadingView();
        if (!TextUtils.isEmpty(this.videoPath) && !TextUtils.isEmpty(this.audioPath)) {
            this.setSettingsViewEnable(false);
            this.hideBottomFloatingView();
            this.stopCountDown();
            // A fresh texture render view is installed while the players still exist;
            // stopAndReleasePlayers then disposes of them.
            this.initRenderTypes();
            this.stopAndReleasePlayers();
            // The frame-delay callback is unregistered before the final release and the end of
            // native profiling.
            CcallJava.setOnFrameDelayListener(null);
            this.release(true);
            IjkMediaPlayer.native_profileEnd();
            this.videoPath = null;
            this.audioPath = null;
        }

    }

    /**
     * Builds a new ToastView for each message, replacing the toastView field.
     */
    protected void showToast(String toastPrompt) {
        HmcpLogUtil.info(this.TAG, "===showToast====" + toastPrompt + "==orientation==" + this.orientation + "==mIsNeedShowToast==" + this.needShowToast);
        if (this.needShowToast) {
            this.toastView = new ToastView(this, this.getContext());
            this.toastView.showToast(toastPrompt);
        }
    }

    protected void showPrompt(String msgPrompt, int msgMode) {
        this.showPromptWithListener(msgPrompt, msgMode, null);
    }

    /**
     * Records which branch ran; with no loading view yet, no tips are shown. Tip rotation is
     * reconfigured on every call when revolveTime is set.
     */
    protected void showLoadingTips() {
        if (this.loadingView != null) {
            StatsReporter.recordEvent("12020");
            String revolveTime = this.getMetaInfo("revolveTime");
            HmcpLogUtil.info(this.TAG, "==showLoadingViewLoopTips=REVOLVE_TIME==" + revolveTime);
            if (!TextUtils.isEmpty(revolveTime)) {
                this.loadingView.setTips(this.tipsList, Integer.parseInt(revolveTime));
            }

            this.loadingView.startTips();
        } else {
            StatsReporter.recordEvent("12021");
        }

    }

    /**
     * Returns false, so trackball events are never consumed here.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mutes only the audio player and releases the wake lock acquired by onResume, so the two
     * calls are meant to pair.
     */
    public void onPause() {
        HmcpLogUtil.info(this.TAG, "===onPause====");
        this.turnOffSound();
        if (this.wakeLock != null) {
            this.wakeLock.release();
        }
    }

    /**
     * Restores full volume on the audio player and acquires the wake lock that onPause releases.
     */
    public void onResume() {
        HmcpLogUtil.info(this.TAG, "===onResume====");
        this.turnOnSound();
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    /**
     * Only logs when both paths are set; neither player is paused by this method.
     */
    public void pause() {
        if (!TextUtils.isEmpty(this.videoPath) && !TextUtils.isEmpty(this.audioPath)) {
            HmcpLogUtil.info(this.TAG, "===pause====");
        }

    }

    public boolean canPause() {
        return this.canPauseFlag;
    }

    public boolean canSeekBackward() {
        return this.canSeekBackwardFlag;
    }

    public boolean canSeekForward() {
        return this.canSeekForwardFlag;
    }

    /**
     * Always 0; no session id is read from either player.
     */
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * The last percent from bufferingListener, or 0 when there is no video player.
     */
    public int getBufferPercentage() {
        return this.mediaPlayer != null ? this.bufferPercent : 0;
    }

    /**
     * Returns 0 outside a playback state. isInPlaybackState also requires the audio player, so a
     * missing audio player hides the video position too.
     */
    public int getCurrentPosition() {
        return this.isInPlaybackState() ? (int) this.mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns -1 outside a playback state, under the same rule as getCurrentPosition.
     */
    public int getDuration() {
        return this.isInPlaybackState() ? (int) this.mediaPlayer.getDuration() : -1;
    }

    // The players are only handed out when running inside the SDK's own package.
    public IMediaPlayer getIMediaPlayer(boolean isAudio) {
        return !this.appContext.getPackageName().equals("com.privilin.me.saas_sdk") ? null : isAudio ? this.audioPlayer : this.mediaPlayer;
    }

    /**
     * Times a resolution switch between a start scene (privilin_hmcp_scene_crst) and an end scene
     * (privilin_hmcp_scene_cred). The start stores the current time, the source resolution matched
     * by peakBitRate from "source", and the method. The end reports elapsed milliseconds: a start
     * at 1000 and an end at 2200 give 1200, while a result of 0 reports -1.
     */
    public void recordSceneEvent(String sceneId, String sceneExtraInfo) {
        HmcpLogUtil.info(this.TAG, "recordSceneEvent " + sceneId + sceneExtraInfo);
        if (sceneExtraInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(sceneExtraInfo);
                long endtime;
                int result;
                if (sceneId.equals(this.getContext().getString(R.string.privilin_hmcp_scene_crst))) {
                    this.sceneStartTime = System.currentTimeMillis();
                    this.sourceResolution = this.getResolution(this.resolutionList, jsonObject.getString("source"), null);
                    ResolutionInfo desResolution = this.getResolution(this.resolutionList, jsonObject.getString("des"), null);
                    // Method 1 records the detector settings and last frame delay along with the
                    // two resolutions; any other method records only the resolutions.
                    this.sceneMethod = jsonObject.getInt("method");
                    if (this.sourceResolution != null && desResolution != null) {
                        if (this.sceneMethod == 1) {
                            StatsReporter.recordEventWithData("12011", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate + "," + this.switchDuration + "," + this.frozenTime + "," + this.detectInterval + "," + this.frameDelayValue);
                        } else {
                            StatsReporter.recordEventWithData("12014", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate);
                        }
                    }
                } else if (sceneId.equals(this.getContext().getString(R.string.privilin_hmcp_scene_cred))) {
                    // Nothing is recorded at the end if no earlier start set sourceResolution, if
                    // cur_rate matches no entry, or if the method is neither 1 nor 0.
                    endtime = System.currentTimeMillis();
                    result = jsonObject.getInt("result");
                    ResolutionInfo desResolution = this.getResolution(this.resolutionList, jsonObject.getString("cur_rate"), null);
                    if (this.sourceResolution != null && desResolution != null) {
                        if (this.sceneMethod == 1) {
                            if (result == 1) {
                                StatsReporter.recordEventWithData("12012", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate + "," + (int)(endtime - this.sceneStartTime));
                            } else if (result == 0) {
                                StatsReporter.recordEventWithData("12013", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate + ",-1");
                            }
                        } else if (this.sceneMethod == 0) {
                            if (result == 1) {
                                StatsReporter.recordEventWithData("12015", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate + "," + (int)(endtime - this.sceneStartTime));
                            } else if (result == 0) {
                                StatsReporter.recordEventWithData("12016", this.sourceResolution.id + ":" + this.sourceResolution.bitRate + "," + desResolution.id + ":" + desResolution.bitRate + ",-1");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed payload or a missing field is logged and recorded. Values assigned
                // before the failure, such as sceneStartTime, stay set.
                e.printStackTrace();
                StatsReporter.recordEncodedUrl("recordSceneEvent::JSONException=>" + e.toString());
            }

        }
    }

    /**
     * Both players get the same option set, and muteSound does not touch volume; it only adds the
     * nobuffer format flag for the audio player.
     */
    public IMediaPlayer createPlayer(boolean muteSound) {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // The log level is set through a static call, so it applies beyond this instance.
        if (AppConfig.DEBUG) {
            IjkMediaPlayer.native_setLogLevel(3);
        } else {
            IjkMediaPlayer.native_setLogLevel(5);
        }

        ijkMediaPlayer.setOption(4, "mediacodec", 1L);
        ijkMediaPlayer.setOption(4, "opensles", 0L);
        ijkMediaPlayer.setOption(4, "overlay-format", 842225234L);
        ijkMediaPlayer.setOption(4, "framedrop", 1L);
        ijkMediaPlayer.setOption(4, "start-on-prepared", 0L);
        ijkMediaPlayer.setOption(1, "http-detect-range-support", 0L);
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 0L);
        ijkMediaPlayer.setOption(4, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(4, "first-high-water-mark-ms", 0L);
        ijkMediaPlayer.setOption(4, "next-high-water-mark-ms", 0L);
        ijkMediaPlayer.setOption(4, "last-high-water-mark-ms", 0L);
        ijkMediaPlayer.setOption(4, "min-frames", 60L);
        ijkMediaPlayer.setOption(4, "max-buffer-size", 1048576L);
        ijkMediaPlayer.setOption(4, "video-pictq-size", 60L);
        ijkMediaPlayer.setOption(1, "probesize", 2048L);
        ijkMediaPlayer.setOption(1, "analyzeduration", 0L);
        ijkMediaPlayer.setOption(1, "fpsprobesize", 32L);
        ijkMediaPlayer.setOption(1, "formatprobesize", 2048L);
        if (muteSound) {
            ijkMediaPlayer.setOption(1, "fflags", "nobuffer");
        }

        return ijkMediaPlayer;
    }

    protected void hidePromptTips() {
        if (this.promptView != null) {
            this.promptView.hideTips();
        }

        this.setSettingsViewVisibility(8);
    }

    /**
     * On the first call no LoadingView exists, so initLoadingView creates one and calls back here,
     * which then takes the showing branch. The recursion goes one level deep.
     */
    protected void showLoadingView() {
        if (this.loadingView != null) {
            this.setBackgroundImage(this.getContext(), this.bgResId);
            this.loadingView.showLoading();
        } else {
            this.initLoadingView();
        }

    }

    protected void hideLoadingView() {
        if (this.loadingView != null) {
            this.loadingView.hideLoading();
        }

    }

    /**
     * With playTime at 0, the play-time, game-over and countdown toasts are all skipped until it
     * is set again.
     */
    protected void clearTimeState() {
        HmcpLogUtil.info(this.TAG, "===clearTime====");
        this.toastShown = false;
        this.playTime = 0;
        this.countdownTime = 0;
        this.remindTime = 0;
    }

    /**
     * Parses resolution.bitRate and divides it by 8000, so "8000000" yields 1000. A missing
     * resolution or a non-numeric value is recorded, and the result is 0.
     */
    protected int getCurrentBitRate() {
        int currentBitRate = 0;

        try {
            currentBitRate = Integer.parseInt(this.resolution.bitRate);
        } catch (Exception e) {
            StatsReporter.recordEncodedUrl("getCurrentBitRate::" + e.toString());
            HmcpLogUtil.error(this.TAG, "getCurrentBitRate -------" + e.toString());
        }

        return currentBitRate / 8000;
    }

    /**
     * Returns the smallest peakBitRate as the original string, compared numerically: "3000",
     * "1500", "2000" give "1500". A null list returns null and an empty list returns "". Every
     * peakBitRate must parse as an int.
     */
    public String getMinBitRate(List<ResolutionInfo> list) {
        String minBitRate = null;
        if (list != null) {
            minBitRate = "";

            for (int i = 0; i < list.size(); ++i) {
                ResolutionInfo resolution = list.get(i);
                // The first entry seeds the minimum because minBitRate starts as the empty string.
                if (minBitRate.isEmpty()) {
                    minBitRate = resolution.peakBitRate;
                } else if (Integer.parseInt(minBitRate) > Integer.parseInt(resolution.peakBitRate)) {
                    minBitRate = resolution.peakBitRate;
                }
            }
        }

        return minBitRate;
    }

    /**
     * Returns the first entry, in list order, that meets any rule: the default-choice entry when
     * level and id are both empty, a peakBitRate equal to level, or an id equal to id. It returns
     * null when the list is null or nothing matches.
     */
    public ResolutionInfo getResolution(List<ResolutionInfo> list, String level, String id) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ResolutionInfo resolution = list.get(i);
                // Only this default rule records pendingValue; matches by level or id leave it
                // unchanged.
                if (TextUtils.isEmpty(level) && TextUtils.isEmpty(id) && resolution.defaultChoice.equals("1")) {
                    this.pendingValue = resolution.id;
                    return resolution;
                }

                if (level != null && level.equals(resolution.peakBitRate)) {
                    return resolution;
                }

                if (id != null && id.equals(resolution.id)) {
                    return resolution;
                }
            }
        }

        return null;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    protected void setOnCountDownCompleteListener(GameOverListener listener) {
        HmcpLogUtil.info(this.TAG, "===setOnCountDownCompleteListener====>>" + listener);
        this.countDownListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Only detaches the display; both players stay alive and keep playing.
     */
    public void releaseWithoutStop() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setDisplay(null);
        }

    }

    /**
     * Resets each player before releasing it, nulls both fields and abandons audio focus even when
     * no player existed.
     */
    public void release(boolean cleartargetstate) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.playerState = 0;
            // release(false) keeps targetState, so openVideoAndAudio can reopen the players and
            // still honour an earlier start request.
            if (cleartargetstate) {
                this.targetState = 0;
            }
        }

        if (this.audioPlayer != null) {
            this.audioPlayer.reset();
            this.audioPlayer.release();
            this.audioPlayer = null;
        }

        AudioManager am = (AudioManager) this.appContext.getSystemService("audio");
        am.abandonAudioFocus(null);
    }

    /**
     * Playback-ready means both players exist and the video state is past preparation, which is
     * any value except -1, 0 and 1.
     */
    protected boolean isInPlaybackState() {
        return this.mediaPlayer != null && this.audioPlayer != null && this.playerState != -1 && this.playerState != 0 && this.playerState != 1;
    }

    /**
     * Cancels both pending toast tasks and stops the current countdown toast.
     */
    protected void stopCountDown() {
        HmcpLogUtil.info(this.TAG, "===stopCountDown===>");
        this.cancelScheduledToasts();
        this.clearToastView();
    }

    public void hideNetworkErrorPrompt() {
        if (this.networkErrorView != null) {
            this.networkErrorView.dismiss();
        }

    }

    public void hidePrompt() {
        if (this.promptView != null) {
            this.promptView.dismiss();
        }

    }

    protected void hideBottomFloatingView() {
        HmcpLogUtil.info(this.TAG, "===hideBottomFloatingView====");
        if (this.bottomFloatingView != null) {
            this.bottomFloatingView.hide();
        }

    }

    /**
     * Creates the view once; the showLoadingView call then takes its non-null branch.
     */
    public void initLoadingView() {
        if (this.loadingView == null) {
            this.loadingView = new LoadingView(this, this.getContext());
        }

        this.showLoadingView();
    }

    /**
     * Detaches the player from the old surface, stops listening to the old view and removes it
     * before installing the replacement. Passing null only removes the current view.
     */
    public void setRenderView(RenderView renderView) {
        if (this.renderView != null) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.setDisplay(null);
            }

            View renderUIView = this.renderView.getView();
            this.renderView.removeCallback(this.renderCallback);
            this.renderView = null;
            this.removeView(renderUIView);
        }

        // The known video size, sample aspect ratio, aspect ratio and rotation are copied to the
        // new view, so it lays out correctly before the next size callback.
        if (renderView != null) {
            this.renderView = renderView;
            renderView.setAspectRatio(this.aspectRatio);
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                renderView.setVideoSize(this.videoWidth, this.videoHeight);
            }

            if (this.videoSarNum > 0 && this.videoSarDen > 0) {
                renderView.setVideoSampleAspectRatio(this.videoSarNum, this.videoSarDen);
            }

            // The view is centred and inserted at child index 0, so the background, settings and
            // prompt views stay above the video.
            View renderUIView = this.renderView.getView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            renderUIView.setLayoutParams(lp);
            this.addView(renderUIView, 0);
            this.renderView.addCallback(this.renderCallback);
            this.renderView.setVideoRotation(this.videoRotation);
        }

    }

    /**
     * Codes 0, 1 and 2 select no render view, a SurfaceRenderView and a TextureRenderView; any
     * other code is only logged.
     */
    public void setRender(int render) {
        switch (render) {
            case 0:
                this.setRenderView(null);
                break;
            case 1:
                RenderView renderView = new SurfaceRenderView(this.getContext());
                this.setRenderView(renderView);
                break;
            case 2:
                TextureRenderView textureRenderView = new TextureRenderView(this.getContext());
                // For a texture view, an existing player is bound to its surface holder and its
                // size copied before the view is installed.
                if (this.mediaPlayer != null) {
                    textureRenderView.getSurfaceHolder().bindMediaPlayer(this.mediaPlayer);
                    textureRenderView.setVideoSize(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
                    textureRenderView.setVideoSampleAspectRatio(this.mediaPlayer.getVideoSarNum(), this.mediaPlayer.getVideoSarDen());
                    textureRenderView.setAspectRatio(this.aspectRatio);
                }

                this.setRenderView(textureRenderView);
                break;
            default:
                HmcpLogUtil.error(this.TAG, String.format(Locale.getDefault(), "invalid render %d\n", new Object[]{render}));
        }

    }

    /**
     * The portrait adjustment is applied before enabling or disabling, on every call.
     */
    protected void setSettingsViewEnable(boolean isSettingsEnable) {
        HmcpLogUtil.info(this.TAG, "===setSettingsViewEnable====enable==>" + isSettingsEnable);
        if (this.settingsView != null) {
            if (this.orientation == ScreenOrientation.PORTRAIT) {
                this.settingsView.adjustForPortrait();
            }

            this.settingsView.setSettingsViewEnable(isSettingsEnable);
        }

    }

    protected void setSettingsViewVisibility(int isSettingsVisibility) {
        HmcpLogUtil.info(this.TAG, "==setSettingsViewVisibility====" + isSettingsVisibility);
        if (this.settingsView != null) {
            this.settingsView.setSettingsViewVisibility(isSettingsVisibility);
        }

    }

    /**
     * True only in a playback state while the video player reports that it is playing; the audio
     * player is not consulted.
     */
    public boolean isPlaying() {
        return this.isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    /**
     * The ImageView is emptied and hidden before the bitmap is recycled, so it no longer holds the
     * recycled bitmap.
     */
    protected void recycleBackground() {
        if (this.backgroundBitmap != null) {
            HmcpLogUtil.debug(this.TAG, "recycleBitmap");
            this.backgroundView.setImageBitmap(null);
            this.backgroundView.setVisibility(View.GONE);
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }

    }

    /**
     * Stats and the listener notification run on the calling thread; the background is recycled
     * through handler on the view's thread.
     */
    public void onFirstFrameArrival() {
        HmcpLogUtil.error(this.TAG, "---onFirstFrameArrival");
        StatsReporter.recordEvent("12045");
        NetworkNotifier.notifyFirstFrame(this.getContext(), this.playerListener);
        this.handler.post(new Runnable() {
            public void run() {
                recycleBackground();
            }
        });
    }

    /**
     * Does nothing until a successful start has set curResolution.
     */
    public void onFrameDelay(int frames, int delay, int errorcode, float speedPercent) {
        if (this.curResolution == null) {
            HmcpLogUtil.error(this.TAG, "===onFrameDelay====resolution level===>mCurResolution == null");
        } else {
            // The estimated speed is the current bit rate reduced by speedPercent, so 1000 with
            // 0.25 gives 750. DeviceUtils.isPlayAllowed turns that speed into lessDelay.
            int currentSpeed = (int) ((float) this.getCurrentBitRate() * (1.0F - speedPercent));
            HmcpLogUtil.debug(this.TAG, "===onFrameDelay====mBitRate = " + this.bitRate + " :mCurrentSpeed===>" + currentSpeed + " :scale====>" + speedPercent);
            StatsReporter.recordEventWithData("12038", frames + "," + delay + "," + errorcode);
            // minBitRate and frameDelayValue are stored in fields for the posted task and for the
            // switch stats in recordSceneEvent.
            this.minBitRate = this.getMinBitRate(this.resolutionList);
            this.frameDelayValue = "" + delay;
            boolean lessDelay = DeviceUtils.isPlayAllowed(currentSpeed);
            if (this.handler != null) {

                this.handler.post(new Runnable() {
                    public void run() {
                        ParamMap paramMap = new ParamMap();
                        // On the lowest bitrate, a warning toast appears only when lessDelay is
                        // false. Otherwise flagAutoSwitchBitRate "1" switches to the minimum
                        // resolution, and any other value only shows the suggestion toast.
                        if (curResolution.peakBitRate.equals(minBitRate)) {
                            paramMap.put(IjkVideoView.this.getContext().getString(R.string.privilin_hmcp_scene_minimum), Integer.valueOf(1));
                            if (!lessDelay) {
                                showBottomFloatingView(getMetaInfo("toast_speed_lower_bitrate"), false, false, true);
                            }
                            // Both branches report delay_less_minimum as "0" when lessDelay is
                            // true and "1" otherwise.
                            paramMap.put(IjkVideoView.this.getContext().getString(R.string.privilin_hmcp_scene_delay_less_minimum), lessDelay ? "0" : "1");
                            if (metaInfos != null) {

                            }
                        } else {
                            paramMap.put(IjkVideoView.this.getContext().getString(R.string.privilin_hmcp_scene_minimum), Integer.valueOf(0));
                            paramMap.put(IjkVideoView.this.getContext().getString(R.string.privilin_hmcp_scene_delay_less_minimum), lessDelay ? "0" : "1");
                            if (IjkVideoView.this.metaInfos != null) {
                                String autoSwitchBitRate = IjkVideoView.this.metaInfos.get("flagAutoSwitchBitRate");
                                if (autoSwitchBitRate != null && autoSwitchBitRate.equals("1")) {
                                    IjkVideoView.this.autoSwitched = true;
                                    // Picks the resolution whose peakBitRate equals minBitRate;
                                    // autoSwitchResolution passes it to settingsView with a
                                    // bitRate of 0.
                                    ResolutionInfo resolution = IjkVideoView.this.getResolution(IjkVideoView.this.resolutionList, IjkVideoView.this.minBitRate, null);
                                    String toastAdjustmentRate = StringUtil.fillPlaceholder(IjkVideoView.this.metaInfos.get("toast_adjustment_rate"), resolution.name);
                                    IjkVideoView.this.showBottomFloatingView(toastAdjustmentRate, false, true, false);
                                    IjkVideoView.this.autoSwitchResolution(resolution, 0);
                                } else {
                                    String toastSuggestChangeRate = IjkVideoView.this.metaInfos.get("toast_suggest_change_rate");
                                    IjkVideoView.this.showBottomFloatingView(toastSuggestChangeRate, false, true, false);
                                }
                            }
                        }

                        // Every delay event ends with a privilin_hmcp_scene_crtp scene message
                        // carrying both flags.
                        IjkVideoView.this.sendSceneChangedMessage(IjkVideoView.this.getContext().getString(R.string.privilin_hmcp_scene_crtp), paramMap.build());
                    }
                });

            }

        }
    }

    /**
     * Records the vsync index and the emit, receive and rollback summaries as two separate events.
     */
    public void reportFrameDelayInfo(String emitAndRcvInfo, String rollbackSummary, int vsyncIndex) {
        HmcpLogUtil.error(this.TAG, vsyncIndex + " parm = " + emitAndRcvInfo + "--------" + rollbackSummary);
        StatsReporter.recordEventWithData("12037", vsyncIndex + "");
        StatsReporter.recordEventWithData("12042", emitAndRcvInfo + "," + rollbackSummary);
    }

    /**
     * Both paths must be set; otherwise even targetState is left unchanged.
     */
    public void start() {
        if (!TextUtils.isEmpty(this.videoPath) && !TextUtils.isEmpty(this.audioPath)) {
            HmcpLogUtil.info(this.TAG, "===start====" + this.isInPlaybackState() + " mCurrentStat: " + this.playerState);
            // The player starts only in a playback state that is not already 3. In any other state
            // only targetState is recorded; before prepare (state 1), onPrepared later calls start
            // again.
            if (this.isInPlaybackState() && this.playerState != 3) {
                HmcpLogUtil.info(this.TAG, "==mMediaPlayer===start====");
                this.hidePrompt();
                this.setSettingsViewEnable(true);
                this.mediaPlayer.start();
                // curResolution is non-null after an earlier successful start. A later start
                // therefore reports a successful switch (the cred scene with result 1) and a
                // toast, while the first start reports the play scene with the current
                // peakBitRate.
                boolean needShowSwitchSuccess = this.curResolution != null && this.resolution != null;
                if (needShowSwitchSuccess) {
                    HmcpLogUtil.info(this.TAG, "===isNeedShowSwitchSuccess====");
                    ParamMap paramMap = new ParamMap();
                    paramMap.put(this.getContext().getString(R.string.privilin_hmcp_scene_result), Integer.valueOf(1));
                    paramMap.put(this.getContext().getString(R.string.privilin_hmcp_scene_cur_rate), this.resolution.peakBitRate);
                    this.sendSceneChangedMessage(this.getContext().getString(R.string.privilin_hmcp_scene_cred), paramMap.build());
                    if (this.metaInfos != null && !TextUtils.isEmpty(this.resolution.name)) {
                        String autoSwitchSuccess = StringUtil.fillPlaceholder(this.metaInfos.get("toast_current_change_rate"), this.resolution.name);
                        this.showBottomFloatingView(autoSwitchSuccess, true, false, true);
                    }
                } else {
                    ParamMap paramMap = new ParamMap();
                    String curRate = this.resolution != null ? this.resolution.peakBitRate : "";
                    paramMap.put(this.getContext().getString(R.string.privilin_hmcp_scene_cur_rate), curRate);
                    this.sendSceneChangedMessage(this.getContext().getString(R.string.privilin_hmcp_scene_play), paramMap.build());
                }

                // The play-time toast shows unless metaInfos explicitly sets flagShowPlayingTime
                // to "0"; a null map still shows it.
                if (this.metaInfos == null || !"0".equals(this.metaInfos.get("flagShowPlayingTime"))) {
                    this.showPlayTimeToast();
                }

                // Setting state 3 makes a repeated start a no-op, and copying resolution marks the
                // current rate as applied.
                this.playerState = 3;
                this.curResolution = this.resolution;
            }

            this.targetState = 3;
        }
    }

    /**
     * In a playback state the seek goes to the player at once. Otherwise the position is kept and
     * replayed by onPrepared or onSurfaceChanged; seekTo(5000) before prepare seeks to 5000 once
     * prepared.
     */
    public void seekTo(int msec) {
        if (this.isInPlaybackState()) {
            this.mediaPlayer.seekTo((long) msec);
            this.seekPosition = 0;
        } else {
            this.seekPosition = msec;
        }

    }

    /**
     * Records the scene locally through recordSceneEvent first, then notifies playerListener with
     * the scene id and extra info when one is set.
     */
    public void sendSceneChangedMessage(String sceneID, String sceneExtraInfo) {
        this.recordSceneEvent(sceneID, sceneExtraInfo);
        if (this.playerListener != null) {
            ParamMap paramMap = new ParamMap();
            paramMap.put(this.getContext().getString(R.string.privilin_hmcp_scene_id), sceneID);
            paramMap.put(this.getContext().getString(R.string.privilin_hmcp_scene_extra_info), sceneExtraInfo);
            this.playerListener.onSceneChanged(paramMap.build());
        }

    }
}
