/*
 * Plays a video from a path or a URI on a SurfaceView, building a new MediaPlayer each time a
 * source is set or a surface is created. openVideo does nothing while surfaceHolder is null, which
 * is the case from surfaceDestroyed until the next surfaceCreated. The player's prepared,
 * completion and error events pass through internal listeners to the caller's listeners. Prepared
 * and size-changed events rescale the surface to the view width, with the height capped at the
 * view height. onMeasure then uses the scaled video height as the view's own height.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoPlayView extends SurfaceView {
	
	private static final String TAG = VideoPlayView.class.getSimpleName();
	protected  int videoWidth;
	protected  int videoHeight;
	protected  int surfaceWidth;
	protected  int surfaceHeight;
	/**
	 * Read only when openVideo builds a player, so a change takes effect with the next player, not
	 * the current one.
	 */
	protected  boolean loopPlay = true;
	/**
	 * Chooses which of videoPath or videoUri openVideo uses; the other field is ignored.
	 */
	private boolean isPathSource;
	private Uri videoUri;
	private String videoPath;
	
	
	SurfaceHolder surfaceHolder;
	protected  int viewWidth;
	protected  int viewHeight;
	
	private Context context;
	OnPreparedListener preparedListener;
	OnCompletionListener completionListener;
	OnErrorListener errorListener;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	
	
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			surfaceHolder = arg0;
			// The source is reopened on every new surface, because the previous player was
			// released when the old surface was destroyed.
			openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
			surfaceWidth = arg2;
			surfaceHeight = arg3;
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
			surfaceHolder = null;
			// The music stream is unmuted before releasing, so a mute set through this view does
			// not last beyond the surface.
			setVolumeMute(false);
			releaseMediaPlayer();
		}
	};
	
	OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();

			// A player with no video, or with a size not yet known, reports 0 here, which skips
			// this rescale.
			if (videoWidth != 0 && videoHeight != 0) {
				adjustSurfaceSize();
			}
			if (preparedListener != null) {
				preparedListener.onPrepared(mp);
			}
			adjustSurfaceSize();
		}
	};

	
	private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (completionListener != null) {
				completionListener.onCompletion(mp);
			}
		}
	};

	private OnErrorListener internalErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int arg1, int arg2) {
			if (errorListener != null) {
				errorListener.onError(mp, arg1, arg2);
			}
			// Returning false tells MediaPlayer the error was not handled, so it goes on to call
			// the completion listener.
			return false;
		}
	};

	OnVideoSizeChangedListener sizeChangedListener = new OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			adjustSurfaceSize();
		}
		
	};
	
	public VideoPlayView(Context context) {
		this(context, null);
	}

	public VideoPlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		videoWidth = 0;
		videoHeight = 0;
		this.context = context;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The holder is set here, so openVideo can run as soon as a source is set.
		surfaceHolder = getHolder();
		SurfaceHolder holder = getHolder();
		holder.addCallback(surfaceCallback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}
	
	public void setVideoPath(String pathString){
		this.videoPath = pathString;
		this.isPathSource = true;
		openVideo();
		// requestLayout lets onMeasure pick up a new video height once the player reports it.
		requestLayout();
		invalidate();
	}
	
	public void setVideoUri(Uri uri){
		this.videoUri = uri;
		this.isPathSource = false;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void setVolumeMute(boolean isMute) {
		// Mutes or unmutes the whole music stream through the system audio manager, not just this
		// player.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
	}

	public void setIsLoopPlay(boolean ifLoop) {
		loopPlay = ifLoop;
	}

	public int getDuration() {
		// Returns -1 when no player exists.
		return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
	}

	@SuppressWarnings("deprecation")
	final void openVideo() {
		if (surfaceHolder == null) {
			return;
		}
		// Any earlier player is reset and released first, so the view holds at most one player.
		releaseMediaPlayer();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			// With an empty source no data source is set, so prepareAsync fails. That failure, and
			// any other here, is reported to the error listener.
			if (isPathSource) {
				if (!TextUtils.isEmpty(videoPath)) {
					mediaPlayer.setDataSource(videoPath);
				}
			} else {
				if (videoUri != null) {
					mediaPlayer.setDataSource(context, videoUri);
				}
			}
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setLooping(loopPlay);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// If the MediaPlayer constructor itself threw, the error listener receives a null
			// player.
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void stopPlayback() {
		if (mediaPlayer != null) {
			// Unlike releaseMediaPlayer, this stops playback before releasing and also unmutes the
			// music stream.
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		setVolumeMute(false);
	}

	final void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// Scales the video to the view width, capped at the view height
	final void adjustSurfaceSize() {
		// With a view width of 720 and a 320x240 video, the scale is 2.25, giving 720x540; a view
		// height of 400 then caps the height at 400. The scaled size is written back, so a second
		// call with the same view width gets a scale of 1.
		float scale = (float) viewWidth / videoWidth;
		videoWidth = (int) (videoWidth * scale);
		videoHeight = (int) (videoHeight * scale);
		if (videoHeight > viewHeight)
			videoHeight = viewHeight;
		SurfaceHolder surface = getHolder();
		surface.setFixedSize(videoWidth, videoHeight);
		requestLayout();
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listerner) {
		errorListener = listerner;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Once a video height is known it replaces the offered height. viewHeight then also
		// becomes the cap used by the next adjustSurfaceSize.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (videoHeight > 0) {
			viewHeight = videoHeight;
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}
}
