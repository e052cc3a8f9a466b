/*
 * Runs one cloud-streamed play session in a video view. play() stores the session, shows a video
 * dialog and measures or takes a download speed; once both finish, getCloudId() requests an
 * instance. handleMessage() turns server operation codes into prompts, scene reports and the
 * shared reserved state, and the stream address plus onGetCloudServiceSuccess() must both arrive
 * before start2Play() connects the instance socket and plays. Touches then go over that socket as
 * fractional mouse positions, while connectivity changes, socket drops and player errors lead to
 * reconnects or a delayed token refresh until release() marks the game over or stop() ends the
 * session.
 */
package com.privilin.hmcp.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.json.parser.JsonUtils;
import com.json.parser.ParamMap;
import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.R;
import com.privilin.hmcp.dialog.PromptDialog;
import com.privilin.hmcp.dialog.VideoDialog;
import com.privilin.hmcp.beans.CommonPayload;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.PauseServicePayload;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.StopServicePayload;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.request.CloudManager;
import com.privilin.hmcp.request.ManagerFactory;
import com.privilin.hmcp.request.MessageSender;
import com.privilin.hmcp.request.NetworkNotifier;
import com.privilin.hmcp.request.RequestCallback;
import com.privilin.hmcp.request.SocketClient.ConnectionType;
import com.privilin.hmcp.request.SocketListener;
import com.privilin.hmcp.request.SocketManager;
import com.privilin.hmcp.utils.AdvertDownloader;
import com.privilin.hmcp.utils.AdvertDownloader.SpeedTestListener;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.HmcpLogUtil;
import com.privilin.hmcp.utils.SpeedGatherer;
import com.privilin.hmcp.utils.StatsReporter;
import com.privilin.hmcp.utils.StringUtil;
import com.privilin.hmcp.websocket.WebSocketCloseNotification;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.privilin.ijk.media.player.IMediaPlayer;
import tv.privilin.ijk.media.player.listeners.OnErrorListener;

public class HmcpVideoView extends IjkVideoView implements RequestCallback, SettingsView.SettingsClickListener,
		GameOverListener {
	/**
	 * Passed as the speed to play() to request a live speed test instead of a supplied value;
	 * play() compares it with == against its float speed argument.
	 */
	public static final int NO_SELF_TEST_SPEED = -1;
	PromptDialog promptDialog;
	CloudManager cloudManager;
	private UserInfo userInfo;
	private String configInfo;
	private String userId;
	private String videoUrl;
	private String audioUrl;
	private String inputUrl;
	String extraId;
	private String extraInfo;
	/**
	 * Cleared when connectivity is lost and set again on recovery; play(), getCloudId() and
	 * onRenderReady() skip their network work while it is false.
	 */
	boolean networkOk = true;
	// 0: idle, 1: stream address received, 3: playing
	private int pendingPlayState = 0;
	// 0: idle, 2: ready to connect the instance, 3: playing
	private int connectState = 0;
	private SocketManager socketManager;
	private MessageSender messageSender;
	/**
	 * Maps a pointer id to the last point sent for it, filled on move, so a cancel can send a
	 * release for each pointer still held.
	 */
	private HashMap<Integer, TouchPoint> touchPoints;
	private RefreshTokenTask refreshTokenTask;
	String appName;
	String appVersion;
	int sceneLevel;
	private VideoDialog videoDialog;
	private ScreenOrientation screenOrientation;
	/**
	 * Set once the cloud service request succeeds; on network recovery it decides between
	 * reconnecting to the access point and requesting a new cloud id.
	 */
	private boolean cloudServiceReady;
	HmcpManager hmcpManager;
	int sceneId;
	int sceneType;
	AdvertDownloader advertDownloader;
	/**
	 * Milliseconds at which playback started; scene-stop reports send (now - sessionStartTime) /
	 * 1000 as whole seconds, e.g. 90 500 ms later gives 90.
	 */
	private long sessionStartTime;
	/**
	 * Set by operation 16 and cleared on the next instance connect; while true, an instance socket
	 * drop does not schedule a token refresh.
	 */
	boolean serviceStopped = false;
	/**
	 * Reacts to connectivity broadcasts only while a session is named (appName set). It compares
	 * the new network type with lastNetType to spot Wi-Fi/mobile switches, reports recovery
	 * through notifyNetworkChanged(), and cancels a running speed test whenever the type changes
	 * or the network is lost, since the measurement no longer describes the current link.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.isEmpty(appName)) {
				HmcpLogUtil.debug("IjkVideoView", "networkReceiver appName isEmpty -----");
				return;
			}
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isAvailable()) {
					int type = activeNetInfo.getType();
					HmcpLogUtil.info("IjkVideoView",
							"networkReceiver=>TYPE_WIFI== ok ===>"
									+ activeNetInfo.getType());
					// Mobile to Wi-Fi: the mobile-data warning is closed. While lastNetType is
					// still -1 neither branch matches, so the first broadcast is never treated as
					// a switch.
					if (type == ConnectivityManager.TYPE_WIFI
							&& lastNetType == ConnectivityManager.TYPE_MOBILE) {
						dismissPromptDialog();
						StatsReporter.recordEvent("12018");
						NetworkNotifier.notifyNetworkState(playerListener, NetWorkState.ISWIFI);
					} else if (type == ConnectivityManager.TYPE_MOBILE
							&& lastNetType == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi to mobile: asks whether to continue on mobile data;
						// showConfirmDialog() does nothing while the video dialog is showing,
						// hence the null check below.
						showConfirmDialog(
								getMetaInfo("tips_change_wifi_to_4g"),
								getResources().getString(R.string.privilin_hmcp_continue_play),
								getResources().getString(R.string.privilin_hmcp_exit_play));
						if (promptDialog != null) {
							promptDialog.setCallback(new PromptDialog.Callback() {
								@Override
								public void onConfirm() {
									StatsReporter.recordEvent("12055");
								}

								@Override
								public void onCancel() {

								}
							});
						}
						StatsReporter.recordEvent("12017");
						NetworkNotifier.notifyNetworkState(playerListener, NetWorkState.NOTWIFI);

					}

					// Only a change from lost to available runs the reconnect logic, so repeated
					// broadcasts on a working network do not restart the session.
					if (!networkOk) {
						networkOk = true;
						notifyNetworkChanged();
					}
					if (lastNetType != type && advertDownloader != null) {
						advertDownloader.cancelled = true;
					}
					lastNetType = type;
					DeviceUtils.initCarrierInfo(context);
				} else {
					HmcpLogUtil.error("IjkVideoView",
							"networkReceiver=>TYPE_WIFI==not ok");
					// Losing the network tears playback down inside notifyNetworkChanged(); the
					// prompt dialog is closed first so it does not sit over the network error
					// prompt.
					networkOk = false;
					dismissPromptDialog();
					notifyNetworkChanged();
					if (advertDownloader != null) {
						advertDownloader.cancelled = true;
					}
					NetworkNotifier.notifyNetworkState(playerListener, NetWorkState.NO_NETWORK);
				}
			}
		}
	};
	/**
	 * -1 until a network type is known; updated by the receiver, play() and onRenderReady().
	 */
	int lastNetType = -1;
	/**
	 * Speed used for the bit rate; keeps its last value when a test returns no positive speed.
	 */
	float measuredSpeed = 0;
	/**
	 * Prevents a second registration when both play() and onAttachedToWindow() register the
	 * receiver.
	 */
	private boolean receiverRegistered;

	public HmcpVideoView(Context context) {
		super(context);
		initialize(context);
	}

	public HmcpVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public HmcpVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	/**
	 * Every constructor runs this: loads the meta infos and tips cached by HmcpManager so prompts
	 * work before play(), then binds the host listener.
	 */
	private void initialize(Context context) {
		hmcpManager = HmcpManager.getInstance();
		onReceiveMetaInfos(-16711936, hmcpManager.getTips(-16711936), hmcpManager.getTipsInfos(-16711936),
				hmcpManager.getResolutionDatas());
		initPlayerListener(context);
	}

	final void dismissPromptDialog() {
		if (promptDialog != null && promptDialog.isShowing()) {
			promptDialog.dismiss();
		}
	}

	/**
	 * The hosting Context must implement HmcpPlayerListener; otherwise constructing the view
	 * throws, so it cannot be built from a Context that lacks the listener.
	 */
	private void initPlayerListener(Context context) {
		if (context instanceof HmcpPlayerListener) {
			playerListener = (HmcpPlayerListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " Must implement HmcpPlayerListenerD");
		}
		setBackgroundColor(AppConfig.backgroundColor);

		setOnCountDownCompleteListener(this);
		if (settingsView != null) {
			settingsView.setSettingsClickListener(this);
		}
		touchPoints = new HashMap<Integer, TouchPoint>();
	}

	/**
	 * Builds and shows the video dialog only when none exists; its completion is one of the two
	 * events that must both occur before the cloud id is requested. The system bars are hidden
	 * again whenever they reappear, and a full-screen dialog hides the background view behind it.
	 */
	private void showVideoDialog() {
		HmcpLogUtil.info("IjkVideoView", "==showVideoDialog = ");
		NetworkNotifier.notifyDialogShown(getContext(), playerListener);
		if (videoDialog == null) {
			videoDialog = new VideoDialog(getContext(), playerListener, new VideoDialog.CompletionListener() {
				@Override
				public void onCompletion() {
					// Synchronized on the view, like handleSpeedTestResult(), so the two gate
					// events cannot both see playPrepared as false.
					synchronized (HmcpVideoView.this) {
						updatePlayPrepared(
								"==showVideoDialog = onCompletion PLAY_PREPARE = true",
								"==showVideoDialog = onCompletion PLAY_PREPARE = false");
					}
					NetworkNotifier.notifyDialogClosed(getContext(), playerListener);
				}
			});
			final View decorView = videoDialog.getWindow()
					.getDecorView();
			if (decorView != null) {
				setHideVirtualKey(decorView);
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						setHideVirtualKey(decorView);
					}
				});
			}
			videoDialog.show();
			if (videoDialog.fullScreen) {
				if (backgroundView != null) {
					backgroundView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Two-event gate: play() sets AppConfig.playPrepared to false; the first caller (video dialog
	 * completion or end of the speed step) only flips it to true, and the second closes the dialog
	 * and calls getCloudId(). For example, if the speed test finishes first the flag becomes true,
	 * and the later dialog completion starts the cloud request.
	 */
	final void updatePlayPrepared(String preparedLog, String notPreparedLog) {
		if (AppConfig.playPrepared) {
			HmcpLogUtil.info("IjkVideoView", preparedLog);
			dismissVideoDialog();
			getCloudId();
		} else {
			HmcpLogUtil.info("IjkVideoView", notPreparedLog);
			AppConfig.playPrepared = true;
		}
	}

	/**
	 * The dialog is dismissed only once the gate has opened, but the reference is dropped in every
	 * case, so the next showVideoDialog() builds a new one.
	 */
	private void dismissVideoDialog() {
		if (videoDialog != null && videoDialog.isShowing()) {
			if (AppConfig.playPrepared) {
				HmcpLogUtil.debug("IjkVideoView", "== mVideoDialog.dismiss===");
				videoDialog.dismiss();
			}
		}
		videoDialog = null;
	}

	/**
	 * Runs when rendering becomes ready again. If either socket is still connected, the old
	 * session is reset and a token refresh is posted with no delay, so a fresh stream is requested
	 * at once instead of after the usual 5000 ms.
	 */
	@Override
	protected void onRenderReady() {
		// getCurrentNetType() also updates networkOk, which the next check reads.
		lastNetType = getCurrentNetType();
		if (!networkOk || TextUtils.isEmpty(appName)) {
			HmcpLogUtil.info("IjkVideoView", "===rePlay Network unavailable====" + appName);
			return;
		}

		if (socketManager != null && (socketManager.isConnected(ConnectionType.TYPE_ACCESS) ||
				socketManager.isConnected(ConnectionType.TYPE_INSTANCE))) {
			HmcpLogUtil.info("IjkVideoView", "===socket is connect, rePlay====");
			settingsEnabled = false;
			resetSocketManager();
			stopCountDown();
			if (refreshTokenTask == null) {
				refreshTokenTask = new RefreshTokenTask(this);
			}
			if (handler != null) {
				handler.removeCallbacks(refreshTokenTask);
				handler.postDelayed(refreshTokenTask, 0);
			}
		}
	}

	final void resetSocketManager() {
		if (socketManager != null) {
			socketManager.reset();
		}
	}

	/**
	 * Smallest queue position shown so far; 0 means none has been shown yet.
	 */
	private int lastWaitIndex;

	/**
	 * Dispatches a server message. Type 2 carries a ParamMap payload whose operation code selects
	 * a branch; other types go to the application or the resend list. reserved records the
	 * outcome: 3 after a stream address or instance error, 0 while the queue choice or loading is
	 * shown, 5 after release(), 4 for the other prompts. Exceptions, including one from a message
	 * that fails to parse, are caught and printed, so such a message is dropped.
	 */
	@Override
	public void handleMessage(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		final Message msg = JsonUtils.fromJson(text, Message.class);
		try {
			if (msg.type == 2) {
				final String cmd = msg.payload;
				ParamMap pm = ParamMap.parse(cmd);
				if (pm.containsKey("operation")) {
					final Integer code = pm.getInteger("operation");
					// Each operation is logged as "2:" plus its code, e.g. "2:5" for a stream
					// address.
					StatsReporter.recordEventWithData("12054", "2:" + code);
					switch (code) {
						case 22:	// forced offline
							// release() then overwrites this with 5.
							reserved = 4;
							release();

							showPrompt(getMetaInfo("tips_forced_offline_action"), code);

							sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
									getContext().getString(R.string.privilin_hmcp_scene_token_expire));
							break;
						case 2:	// no input
							reserved = 4;
							cloudServiceReady = false;

							// showRetryPrompt() stops playback and offers a retry that restarts
							// play() with the saved parameters.
							showRetryPrompt("toast_no_input");
							sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
									getContext().getString(R.string.privilin_hmcp_scene_no_operation));
							break;
						case 4:	// play time limit reached
							reserved = 4;
							release();
							sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
									getContext().getString(R.string.privilin_hmcp_scene_time_limit));
							break;
						case 6: {	// ask whether to wait in the queue
							NetworkNotifier.notifyQueueing(getContext(), playerListener);
							hideLoadingView();
							reserved = 0;
							cloudServiceReady = false;
							// The queue index fills the confirm text; without payload data the
							// method returns before any dialog is shown.
							CommonPayload commonPayload = JsonUtils.fromJson(cmd, CommonPayload.class);
							if (commonPayload == null || commonPayload.data == null) {
								return;
							}
							showConfirmDialog(
									getMetaInfoWithDefault("toast_wait_choose", commonPayload.data.index + ""),
									getResources().getString(R.string.privilin_hmcp_confirm),
									getResources().getString(R.string.privilin_hmcp_cancel));
							if (promptDialog != null) {
								promptDialog.setCallback(new PromptDialog.Callback() {
									@Override
									public void onConfirm() {
										if (cloudManager != null) {
											// Confirming requests the cloud service again with
											// arguments (1, 0); the refresh task uses (1, 1).
											cloudManager.getCloudService(1, 0);
										}
										StatsReporter.recordEvent("12019");

										showPrompt(getMetaInfo("prompt_queueing"), 1000);
										reserved = 4;
									}

									@Override
									public void onCancel() {
										StatsReporter.recordEvent("10039");
									}
								});
							}
							break;
						}
						case 7:	// too many users waiting
							reserved = 4;
							cloudServiceReady = false;
							dismissPromptDialog();
							disconnectWebSocket();
							showPrompt(getMetaInfo("toast_wait_tooMany"), code);
							break;
						case 8:
							reserved = 4;
							// Marks the instance as ready to connect, so the next stream address
							// (operation 5) starts playback immediately instead of waiting for
							// onGetCloudServiceSuccess().
							connectState = 2;
							cancelRefreshToken();
							stopPlay();
							break;
						case 9: {	// instance is being applied for
							reserved = 4;
							showPrompt(getMetaInfo("toast_instance_apply"), code);
							sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
							// With no current resolution, later scene reports send an empty source
							// rate.
							curResolution = null;
							break;
						}
						case 1: {	// queue position
							NetworkNotifier.notifyWaitingStarted(getContext(), playerListener);
							reserved = 4;
							CommonPayload commonPayload = JsonUtils.fromJson(cmd, CommonPayload.class);

							if (commonPayload == null || commonPayload.data == null) {
								return;
							}

							// Only a first or smaller position is shown, so repeated or higher
							// indexes are ignored; e.g. indexes 5, 5, 7, 3 produce prompts for 5
							// and 3.
							if (lastWaitIndex == 0 || commonPayload.data.index < lastWaitIndex) {
								lastWaitIndex = commonPayload.data.index;
								String timeText = commonPayload.data.timeStr;
								String promptText;
								if (!TextUtils.isEmpty(timeText)) {
									// With an estimated time, the index fills the template first
									// and the time text then fills its remaining placeholder.
									promptText = getMetaInfoWithDefault(
											"prompt_wait_man_time", String.valueOf(lastWaitIndex));
									promptText = StringUtil.fillPlaceholder(promptText, timeText);
								} else {
									promptText = getMetaInfoWithDefault(
											"prompt_wait_message", String.valueOf(lastWaitIndex));
								}
								showPrompt(promptText, 1);
							}
							break;
						}
						case 10: {
							reserved = 4;
							sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
							curResolution = null;
							break;
						}
						case 11:
							reserved = 0;
							showLoadingView();
							sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_wait), null);
							curResolution = null;
							break;
						case 3:
							reserved = 3;
							HmcpLogUtil.debug("IjkVideoView", "==OPERATION_HMCP_ERROR===");
							showRetryPrompt("prompt_hmcp_error");

							sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
									getContext().getString(R.string.privilin_hmcp_scene_instance_err));
							break;
						case 13:
							HmcpLogUtil.info("IjkVideoView",
									"===================OPERATION_RESUME_SAAS_SERVER===============");
							break;
						case 14: {	// service is about to pause
							PauseServicePayload pausePayload = JsonUtils.fromJson(cmd, PauseServicePayload.class);
							String timeText = pausePayload != null && pausePayload.data != null
									? pausePayload.data.timeStr : "";
							// While playing, the warning goes to a floating bar so the stream
							// stays visible; otherwise it becomes a full prompt.
							if (reserved == 3) {
								showBottomFloatingView(StringUtil.formatText(
										getMetaInfoWithDefault("toast_saas_ready_to_stop", timeText)), false, true, false);
							} else {
								showPrompt(getMetaInfo("tips_saas_to_stop"), code);
							}
							sendSceneProgress(getContext().getString(R.string.privilin_hmcp_scene_soon));
							break;
						}
						case 16:	// service stopped
							reserved = 4;
							serviceStopped = true;
							// Playback stops only when the payload carries data; the scene event
							// is sent either way.
							StopServicePayload stopPayload = JsonUtils.fromJson(cmd, StopServicePayload.class);
							if (stopPayload != null && stopPayload.data != null) {
								showPrompt(StringUtil.fillPlaceholder(getMetaInfo("tips_saas_already_stopped"),
										stopPayload.data.endTimeText), code);
								stopPlay();
							}
							sendSceneProgress(getContext().getString(R.string.privilin_hmcp_scene_start));
							break;
						case 15:
							// This pending-stop warning is ignored while playing.
							if (reserved == 3) {
								break;
							}
							reserved = 4;

							showPrompt(getMetaInfo("tips_saas_to_stop"), code);
							sendSceneProgress(getContext().getString(R.string.privilin_hmcp_scene_soon));
							break;

						case 5: {	// stream address
							HmcpLogUtil.debug("IjkVideoView", "OPERATION_STREAM_URL---" + cmd);
							// The stream address is one of two events needed before playback;
							// onGetCloudServiceSuccess() is the other. Whichever comes second
							// calls start2Play(): connectState 2 means the service reply came
							// first, otherwise pendingPlayState 1 records that the address is
							// waiting.
							reserved = 3;
							// On mobile data the Wi-Fi-to-mobile confirm dialog stays open.
							if (lastNetType != ConnectivityManager.TYPE_MOBILE) {
								dismissPromptDialog();
							}

							clearTimeState();
							final PlayStreamPayload playStreamMessage = JsonUtils.fromJson(cmd.toString(), PlayStreamPayload.class);
							if (playStreamMessage == null || playStreamMessage.data == null) {
								break;
							}
							videoUrl = playStreamMessage.data.videoUrl;
							audioUrl = playStreamMessage.data.audioUrl;
							inputUrl = playStreamMessage.data.inputUrl;
							playTime = playStreamMessage.data.playingTime;
							remindTime = playStreamMessage.data.remindTime;
							countdownTime = playStreamMessage.data.countdownTime;
							String resolution = playStreamMessage.data.resolution;
							StatsReporter.recordEventWithData("12044", videoUrl);
							if (connectState == 2) {
								start2Play();
								connectState = 3;
							} else {
								pendingPlayState = 1;
							}
							break;
						}
						case 21:	// the same game is opened elsewhere
							reserved = 4;
							release();
							showExitPrompt("toast_open_same_game");
							sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
									getContext().getString(R.string.privilin_hmcp_scene_multi_inst));
							break;
						case 12:
							HmcpLogUtil.error("IjkVideoView",
									"===================OPERATION_SWITCHING_RESOLUTION===============");
							break;
						case 100:
							HmcpLogUtil.error("IjkVideoView",
									"===================OPERATION_DEBUG_SWITCH===============");
							break;
						default:
							break;
					}
				}
			} else {
				// Non-control messages are logged with "1:" and routed by their ack field.
				StatsReporter.recordEventWithData("12054", "1:" + msg);
				forwardMessageToApplication(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An ack of 0 marks a message meant for the application; any other value acknowledges one this
	 * client sent, so the sender removes it from its resend list.
	 */
	private void forwardMessageToApplication(Message message) {
		HmcpLogUtil.info("IjkVideoView", "forwardMessageToApplication==ack==> " + message.ack);
		if (message.ack == 0) {
			HmcpLogUtil.info("IjkVideoView", "notify application");
			playerListener.onMessage(message);
		} else {
			HmcpLogUtil.info("IjkVideoView", "this message is send by server, remove message from resend list");
			if (messageSender != null) {
				messageSender.handleAck(true, message);
			}
		}
	}

	/**
	 * Reports a scene stop with its duration in seconds and a reason, both under resource-string
	 * keys, as a single JSON extra.
	 */
	private void sendSceneStop(long duration, String description) {
		ParamMap paramMap = new ParamMap();
		paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_interval), duration);
		paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_reason), description);
		String value = paramMap.toJson();
		sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_stop), value);
	}

	/**
	 * Reports scene progress with the progress text as the only JSON field.
	 */
	private void sendSceneProgress(String value) {
		ParamMap paramMap = new ParamMap();
		paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_progress), value);
		String extra = paramMap.toJson();
		sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_mait), extra);
	}

	/**
	 * Sets the hidden flag as well as GONE on the settings view.
	 */
	public void hideResolutionSettingsView() {
		if (settingsView != null) {
			settingsView.hidden = true;
			settingsView.setSettingsViewVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		HmcpLogUtil.info("IjkVideoView", "=====onAttachedToWindow===========");
		registerNetworkReceiver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		HmcpLogUtil.info("IjkVideoView", "=====onDetachedFromWindow===========");
		hidePrompt();
		unregisterNetworkReceiver();
		// Statistics reporting is shut down when the view leaves the window.
		StatsReporter.shutdown();
	}

	/**
	 * Hides status and navigation bars with layout flags that keep content full screen; on KitKat
	 * and later an extra flag is added, below it low-profile mode is used.
	 */
	final void setHideVirtualKey(View decorView) {
		int uiOptions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| 0x00001000);
		} else {
			uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void registerNetworkReceiver() {
		if (networkReceiver != null && !receiverRegistered) {
			HmcpLogUtil.info("IjkVideoView", "=====registerReceiver===========");
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(networkReceiver, intentFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * The registered flag is cleared after unregistering, so a second call (stop() then detach)
	 * does not unregister again.
	 */
	private void unregisterNetworkReceiver() {
		// If unregistering throws, the error is only logged and the flag stays true.
		if (networkReceiver != null && receiverRegistered) {
			try {
				HmcpLogUtil.info("IjkVideoView", "=====unregisterReceiver===========");
				getContext().unregisterReceiver(networkReceiver);
				receiverRegistered = false;
			} catch (Exception e) {
				HmcpLogUtil.error("IjkVideoView", "==unregisterReceiver==" + e.toString());
			}
		}
	}

	/**
	 * Cloud service granted: stores the tip text and toast flag, then applies the same two-event
	 * rule as operation 5. If the stream address already arrived (pendingPlayState 1), playback
	 * starts now; otherwise connectState 2 lets the address start it. The resolution text becomes
	 * pendingValue and selects the entry in the resolution list.
	 */
	@Override
	public void onGetCloudServiceSuccess(String playText,
	                                     boolean isNeedShowToast,
	                                     String resolutionText) {
		HmcpLogUtil.info("IjkVideoView", "==onGetCloudServiceSuccess===" + playText
				+ "====isNeedShowToast===" + isNeedShowToast + " ===mBitRate = " + bitRate);
		dismissVideoDialog();
		pendingTip = playText;
		cloudServiceReady = true;
		needShowToast = isNeedShowToast;
		if (pendingPlayState == 1) {
			start2Play();
			pendingPlayState = 3;
		} else {
			connectState = 2;
		}
		pendingValue = resolutionText;
		updateResolutionList(hmcpManager.getResolutionDatas(), pendingValue, false);
	}

	@Override
	public void onGameOver() {
		HmcpLogUtil.info("IjkVideoView", "==onGameOver===");
		release();
	}

	/**
	 * Tears the session down (refresh task, gate state, player, socket, cloud id) before showing
	 * the prompt for key. Its click restarts only when networkOk: it re-initialises HmcpManager,
	 * reloads the meta infos, then clears appName so play()'s empty-name guard lets the saved
	 * parameters through. The retry goes through the float play() overload, so a speed test runs
	 * again and extraInfo becomes empty.
	 */
	@Override
	public void showRetryPrompt(String key) {
		HmcpLogUtil.info("IjkVideoView", "====showRetryPrompt===mOrientation = " + orientation);
		reserved = 4;
		cancelRefreshToken();
		resetState();
		stopPlay();
		disconnectWebSocket();
		settingsEnabled = false;
		cloudServiceReady = false;
		if (cloudManager != null) {
			cloudManager.clearCloudId();
		}
		showPromptWithListener(getMetaInfo(key), 3, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (networkOk) {
					hidePrompt();
					showLoadingView();
					if (cloudManager == null) {
						initManager();
					}
					hmcpManager = HmcpManager.getInstance();
					hmcpManager.init(getContext(), new OnInitCallBackListener() {
						@Override
						public void fail(String errMsg) {
							HmcpLogUtil.info("IjkVideoView", "HmcpManager.init fail "
									+ errMsg);
						}

						@Override
						public void success() {
							onReceiveMetaInfos(-16711936,
									hmcpManager.getTips(-16711936),
									hmcpManager.getTipsInfos(-16711936),
									hmcpManager.getResolutionDatas());

							hideLoadingView();
							// play() acts only while appName is empty, so its value is kept in a
							// local first.
							final String name = appName;
							appName = null;
							play(orientation, sceneId, sceneType, sceneLevel,
									name, appVersion, extraId, NO_SELF_TEST_SPEED);
						}
					});
				}
			}
		});
		sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000,
				getContext().getString(R.string.privilin_hmcp_scene_request_err));
	}

	/**
	 * Starts the stream once both gate events have occurred; without a socket manager nothing
	 * happens. An instance socket that is already connected plays at once; otherwise the socket
	 * connects to inputUrl and plays on connect.
	 */
	private void start2Play() {
		HmcpLogUtil.info("IjkVideoView", "====start2Play=====");
		if (socketManager == null) {
			return;
		}
		if (socketManager.isConnected(ConnectionType.TYPE_INSTANCE)) {
			HmcpLogUtil.info("IjkVideoView", "====start2Play====already connect start play==");
			startPlayback();
		} else {
			HmcpLogUtil.info("IjkVideoView", "====start2Play====start connect instance==");
			StatsReporter.recordEvent("12085");
			socketManager.connect(inputUrl, new SocketListener() {
				@Override
				public void onConnect(boolean needRetry) {
					HmcpLogUtil.info("IjkVideoView", "====start2Play====onConnect==");
					StatsReporter.recordEvent("10021");
					startPlayback();
					serviceStopped = false;
				}

				@Override
				public void onDisconnect(WebSocketCloseNotification notification, boolean closedByServer) {
					HmcpLogUtil.info("IjkVideoView", "====start2Play===onDisconnect===");
					StatsReporter.recordEventWithData("10022", notification + "");
					StatsReporter.recordEvent("10022");
					// A drop schedules a token refresh unless the service was stopped (operation
					// 16) or the game is over (reserved 5).
					if (!serviceStopped && reserved != 5) {
						startRefreshToken();
					}
				}
			});
		}
	}

	/**
	 * sessionStartTime is reset only when needShowToast is true, and later scene-stop durations
	 * measure from it.
	 */
	final void startPlayback() {
		startPlay(videoUrl, audioUrl);
		if (needShowToast) {
			sessionStartTime = System.currentTimeMillis();
		}
		playerListener.onSuccess();
	}

	/**
	 * Forwards touches only while playing; otherwise the event is not consumed. Down and
	 * pointer-down send type 1, up and pointer-up type 2, each for the acting pointer. Move sends
	 * type 3 for every pointer and remembers it; cancel sends type 2 for every remembered pointer
	 * and forgets it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isPlaying()) {
			return false;
		}
		// touch type sent to the instance: 0 none, 1 down, 2 up, 3 move
		int type = 0;
		TouchPoint touchPoint = null;
		int actionMasked = MotionEventCompat.getActionMasked(event);
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
				type = 1;
				touchPoint = getTouchPoint(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				type = 1;
				touchPoint = getTouchPoint(event);
				break;
			case MotionEvent.ACTION_UP:
				type = 2;
				touchPoint = getTouchPoint(event);
				// The last pointer leaving clears its remembered point.
				int pointId = event.getPointerId(event.getActionIndex());
				if (touchPoints.containsKey(pointId)) {
					touchPoints.remove(pointId);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				type = 2;
				touchPoint = getTouchPoint(event);
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					type = 3;
					for (int i = 0; i < event.getPointerCount(); i++) {
						int id = event.getPointerId(i);
						touchPoint = getTouchPoint(event, i);
						sendMouseEvent(type, touchPoint);
						touchPoints.put(id, touchPoint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				HmcpLogUtil.info("IjkVideoView", "ACTION_CANCEL "
						+ MotionEventCompat.getActionIndex(event));
				type = 2;
				for (int i = 0; i < event.getPointerCount(); i++) {
					int id = event.getPointerId(i);
					if (touchPoints.containsKey(id)) {
						touchPoint = touchPoints.get(id);
						sendMouseEvent(type, touchPoint);
						touchPoints.remove(id);
					}
				}
				break;
		}
		// Move and cancel have already sent their events inside their loops.
		if (MotionEvent.ACTION_MOVE != actionMasked && MotionEvent.ACTION_CANCEL != actionMasked) {
			sendMouseEvent(type, touchPoint);
		}
		return true;
	}

	private TouchPoint getTouchPoint(MotionEvent event) {
		return getTouchPoint(event, MotionEventCompat.getActionIndex(event));
	}

	/**
	 * Converts a pointer position to fractions of the real screen size p. In landscape, with p
	 * 1920 by 1080, a touch at (960, 540) gives (0.5, 0.5). In portrait the view is a square of
	 * the screen height (see onMeasure) and the axes swap: with p.x 1080 and p.y 1920, x is first
	 * shifted by (1920 - 1080) / 2 = 420, so a touch at (960, 960) becomes x 540, giving percentX
	 * 960 / 1920 = 0.5 and percentY (1080 - 540) / 1080 = 0.5.
	 */
	private TouchPoint getTouchPoint(MotionEvent event, int pointIndex) {
		float x = MotionEventCompat.getX(event, pointIndex);
		float y = MotionEventCompat.getY(event, pointIndex);
		float percentX = 0, percentY = 0;
		Point p = new Point();
		DeviceUtils.getRealScreenSize(getContext(), p);
		if (orientation == ScreenOrientation.PORTRAIT) {
			// portrait view is mapped onto the landscape stream
			x = x - ((p.y - p.x) / 2);
			percentX = (y / (float) p.y) * 100 / 100;
			percentY = ((p.x - x) / (float) p.x) * 100 / 100;
		} else {
			percentX = (x / (float) p.x) * 100 / 100;
			percentY = (y / (float) p.y) * 100 / 100;
		}
		TouchPoint point = new TouchPoint(this);
		point.percentX = percentX;
		point.percentY = percentY;
		return point;
	}

	/**
	 * Sends "mouse:type:x,y" with four decimals, e.g. type 1 at (0.25, 0.5) becomes
	 * "mouse:1:0.2500,0.5000"; Locale.US keeps "." as the decimal separator. Nothing is sent
	 * before a socket manager exists.
	 */
	private void sendMouseEvent(int type, TouchPoint point) {
		if (socketManager != null) {
			final String content = String.format(Locale.US, "mouse:%d:%.4f,%.4f",
					type,
					point.percentX,
					point.percentY);
			socketManager.send(ConnectionType.TYPE_INSTANCE, content);
		}
	}

	/**
	 * 开始游戏体验
	 *
	 * @param sceneId       体验场景Id
	 * @param appName       游戏或应用名字
	 * @param appVersion    游戏或应用版本
	 */
	public void play(ScreenOrientation ori, int sceneId, int sceneType, int sceneLevel, String appName, String appVersion, String clientVersion) {
		// NO_SELF_TEST_SPEED makes play() run a live speed test.
		play(ori, sceneId, sceneType, sceneLevel, appName, appVersion, clientVersion, NO_SELF_TEST_SPEED);
	}

	public void play(ScreenOrientation ori, int sceneId, int sceneType, int sceneLevel, String appName, String appVersion, String clientVersion, String extraInfo) {
		play(ori, sceneId, sceneType, sceneLevel, appName, appVersion, clientVersion, NO_SELF_TEST_SPEED, extraInfo);
	}

	public void play(ScreenOrientation ori, int sceneId, int sceneType, int sceneLevel, String appName, String appVersion, String clientVersion, float downloadSpeed) {
		// A supplied speed skips the test; extraInfo defaults to empty.
		play(ori, sceneId, sceneType, sceneLevel, appName, appVersion, clientVersion, downloadSpeed, "");
	}

	/**
	 * Acts only while appName is empty, that is on first use, on retry or after stop(). Parameters are
	 * stored before the network check, so an early return still keeps them. play() resets the
	 * two-event gate, then starts the video dialog and either the speed test or the given speed.
	 */
	public void play(ScreenOrientation ori, int sceneId, int sceneType, int sceneLevel, String appName, String appVersion, String clientVersion,
					 float speed, String extraInfo) {
		// transIdSuffix is incremented once per accepted play() call.
		if (TextUtils.isEmpty(this.appName)) {
			StatsReporter.transIdSuffix++;
			StatsReporter.recordEvent("10012");
			HmcpLogUtil.info("IjkVideoView", "=====play======sdk current version =====feature-partner-mobile-441d2381");
			// Meta infos are reloaded only if they were never received, since prompts and the
			// speed test config read from them.
			if (metaInfos == null || tipsList == null) {
				hmcpManager = HmcpManager.getInstance();
				onReceiveMetaInfos(-16711936,
						hmcpManager.getTips(-16711936),
						hmcpManager.getTipsInfos(-16711936),
						hmcpManager.getResolutionDatas());
			}
			screenOrientation = ori;
			orientation = ori;
			this.sceneId = sceneId;
			this.sceneType = sceneType;
			this.sceneLevel = sceneLevel;
			this.appName = appName;
			this.appVersion = appVersion;
			this.extraId = clientVersion;
			this.extraInfo = extraInfo;

			StatsReporter.extraId = extraId;
			registerNetworkReceiver();

			// Closes the two-event gate; the video dialog and the speed step must now both finish.
			AppConfig.playPrepared = false;
			lastNetType = getCurrentNetType();
			// Without network the parameters stay stored, but no dialog or speed test starts.
			if (!networkOk) {
				HmcpLogUtil.info("IjkVideoView", "===play Network unavailable====");
				return;
			}

			showVideoDialog();

			// The background size is taken from the screen only when a background resource was
			// set.
			if (bgResId != View.NO_ID) {
				bgWidth = DeviceUtils.getScreenWidth(getContext());
				bgHeight = DeviceUtils.getScreenHeight(getContext());
			}
			if (NO_SELF_TEST_SPEED == speed) {
				runSpeedTest();
			} else {
				handleSpeedTestResult(speed, null);
			}
		}
	}

	/**
	 * 运行测速功能
	 */
	private void runSpeedTest() {
		// pendingValue holds "-1" as the resolution while the test runs and is written into the
		// test report.
		pendingValue = "-1";
		SpeedGatherer.SpeedTestConfig speedTestConfig = new SpeedGatherer.SpeedTestConfig();
		String url = getMetaInfo("bw_check_large_file_url");
		// With no test URL configured, the speed step counts as finished at once.
		if (TextUtils.isEmpty(url)) {
			HmcpLogUtil.info("IjkVideoView", "==speedTest url isEmpty = ");
			updatePlayPrepared("===SPEED_TEST_FINSH===PLAY_PREPARE = true",
					"===SPEED_TEST_FINSH===PLAY_PREPARE = false");
		} else {
			speedTestConfig.url = url;
			String threadCountStr = getMetaInfo("bw_check_duration");
			String skipCountStr = getMetaInfo("bw_check_skipNumber");
			String scaleStr = getMetaInfo("bw_check_peakRateCoefficient");
			String ratioStr = getMetaInfo("bw_check_standardDeviationCoefficient");
			try {
				// Config values are parsed as floats and counts are truncated, so "3.9" gives 3. A
				// value that fails to parse skips the remaining fields and the config is not
				// applied.
				if (!TextUtils.isEmpty(threadCountStr)) {
					speedTestConfig.threadCount = (int) Float.parseFloat(threadCountStr);
				}
				if (!TextUtils.isEmpty(skipCountStr)) {
					speedTestConfig.skipCount = (int) Float.parseFloat(skipCountStr);
				}
				if (!TextUtils.isEmpty(scaleStr)) {
					speedTestConfig.scale = Float.parseFloat(scaleStr);
				}
				if (!TextUtils.isEmpty(ratioStr)) {
					speedTestConfig.ratio = Float.parseFloat(ratioStr);
				}
				AdvertDownloader.setSpeedTestConfig(speedTestConfig);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				StatsReporter.recordEncodedUrl("speedTest::NumberFormatException");
			}
			NetworkNotifier.notifyTestStarted(getContext(), playerListener);
			StatsReporter.recordEvent("12030");
			advertDownloader = new AdvertDownloader();
			advertDownloader.startSpeedTest(getContext(), new SpeedTestListener() {
				@Override
				public void onSpeedTestResult(
						final float downloadSpeed,
						final SpeedGatherer gatherer) {
					// The result is handled on the handler's thread and dropped if stop() has
					// cleared appName in the meantime.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (appName != null) {
								handleSpeedTestResult(downloadSpeed, gatherer);
								NetworkNotifier.notifySpeedResult(getContext(), playerListener, measuredSpeed);
								HmcpLogUtil.debug("IjkVideoView", "speedTest mBitRate = " + bitRate);
							}
						}
					});
				}
			});
		}
	}

	/**
	 * A positive speed is recorded and turned into measuredSpeed; zero or less only logs a failure
	 * and keeps the previous measuredSpeed. bitRate is then truncated from measuredSpeed, e.g. a
	 * supplied 12.7 with no gatherer gives 12, and the call counts as the speed step of the
	 * two-event gate.
	 */
	private synchronized boolean handleSpeedTestResult(float downloadSpeed, SpeedGatherer gatherer) {
		boolean needShowPrompt = false;
		if (downloadSpeed > 0) {
			needShowPrompt = true;
			showSpeedTestResult(downloadSpeed, gatherer);
		} else {
			StatsReporter.recordEvent("12032");
			HmcpLogUtil.error("IjkVideoView", "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + 0);
		}

		bitRate = (int) measuredSpeed;
		updatePlayPrepared("===SPEED_TEST_FINSH===PLAY_PREPARE = true",
				"===SPEED_TEST_FINSH===PLAY_PREPARE = false");
		return needShowPrompt;
	}

	/**
	 * Without a gatherer the measured speed is the raw speed; with one it is normalized using the
	 * average shortfall below the raw speed. The report line holds raw speed, measured speed,
	 * shortfall, median, lower quartile, pendingValue, an empty column, then the samples as CSV.
	 */
	private void showSpeedTestResult(float downloadSpeed, SpeedGatherer gatherer) {
		measuredSpeed = downloadSpeed;
		String records = "";
		float shortfall = 0;
		float judge = 0;
		float lowerQuartile = 0;
		if (gatherer != null) {
			records = gatherer.toCsv();
			shortfall = gatherer.averageShortfallBelow(downloadSpeed);
			measuredSpeed = gatherer.normalize(downloadSpeed, shortfall);
			judge = gatherer.getMedian();
			lowerQuartile = gatherer.getLowerQuartile();
		}
		String data = String.format("%s,%s,%s,%s,%s,%s,,%s", downloadSpeed, measuredSpeed, shortfall, judge, lowerQuartile, pendingValue, records);
		HmcpLogUtil.error("IjkVideoView", "CloudTest>> business(speed_test): " + System.currentTimeMillis() + ", " + ((int) measuredSpeed));
		StatsReporter.recordEventWithData("12031", data);
	}

	/**
	 * 使用指定的流地址播放
	 *
	 * @param orientation   游戏屏幕方向
	 * @param videoUrl      视频流地址
	 * @param audioUrl      音频流地址
	 * @param inputUrl      操作通道地址
	 */
	public void playForTesting(ScreenOrientation orientation, String videoUrl, String audioUrl, String inputUrl) {
		// Skips the speed test and cloud request: the given URLs are used directly and
		// start2Play() connects the instance socket at once.
		HmcpLogUtil.info("IjkVideoView", "===playForTesting====");
		if (metaInfos == null || tipsList == null) {
			hmcpManager = HmcpManager.getInstance();
			onReceiveMetaInfos(-16711936,
					hmcpManager.getTips(-16711936),
					hmcpManager.getTipsInfos(-16711936),
					hmcpManager.getResolutionDatas());
		}
		initManager();
		this.videoUrl = videoUrl;
		this.audioUrl = audioUrl;
		this.inputUrl = inputUrl;
		this.orientation = orientation;
		this.screenOrientation = orientation;
		socketManager = ManagerFactory.getSocketManager(getContext());
		AppConfig.playPrepared = false;
		start2Play();
	}

	/**
	 * 发送信令给云端
	 *
	 * @param command 信令内容
	 * @param listener 信令发送回调
	 */
	public void sendMessage(String command, MessageType type, OnSendMessageListener listener) {
		// Does nothing until initManager() has created the sender; pendingTip and userId go with
		// each command.
		HmcpLogUtil.info("IjkVideoView", "====sendMessage=====");
		if (messageSender != null) {
			messageSender.send(command, pendingTip, userId, type, listener);
		}
	}

	/**
	 * Releases the managers held by ManagerFactory, so initManager() obtains them again next time.
	 */
	private void quitManager() {
		HmcpLogUtil.info("IjkVideoView", "====quitManager======");
		ManagerFactory.releaseSocketManager();
		ManagerFactory.releaseCloudManager();
		ManagerFactory.releaseMessageSender();
	}

	/**
	 * Ends the session and lets the next play() through by clearing appName. The cloud manager is
	 * told not to connect before the managers are released, and all pending handler work,
	 * including a queued token refresh, is removed.
	 */
	public void stop() {
		appName = null;
		StatsReporter.recordEvent("12053");
		HmcpLogUtil.info("IjkVideoView", "====stop======");
		if (cloudManager != null) {
			cloudManager.setAllowConnect(false);
		}
		recycleBackground();
		unregisterNetworkReceiver();
		stopPlay();
		quitManager();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 设置背景图资源ID
	 *
	 * @param resId 背景图资源ID
	 */
	public void setBackgroundId(int resId) {
		// The background is sized to the current screen before it is set.
		bgResId = resId;
		recycleBackground();
		bgWidth = DeviceUtils.getScreenWidth(getContext());
		bgHeight = DeviceUtils.getScreenHeight(getContext());
		setBackgroundImage(getContext(), bgResId);
	}

	/**
	 * Final step of the play gate: requests a cloud instance with the chosen resolution
	 * (pendingValue), user info, config and bitRate. From then on a player error resets the socket
	 * and schedules a token refresh. Nothing happens without network.
	 */
	private void getCloudId() {
		if (!networkOk) {
			return;
		}
		initLoadingView();
		showLoadingTips();
		initManager();
		if (cloudManager != null) {
			cloudManager.setResolution(pendingValue);
			cloudManager.setUserInfo(userInfo);
			cloudManager.setConfigInfo(configInfo);
			cloudManager.startPlay(orientation, sceneId, sceneType, sceneLevel, appName, appVersion, extraId, extraInfo, bitRate);
		}
		setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				HmcpLogUtil.info("IjkVideoView", "=====play======onError=====");
				resetSocketManager();
				startRefreshToken();
				return true;
			}
		});
	}

	/**
	 * Returns the active network type, or -1 when none is available, and updates networkOk and the
	 * network UI to match.
	 */
	private int getCurrentNetType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		int actionType = -1;
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			actionType = activeNetInfo.getType();
			networkOk = true;
			hideNetworkErrorPrompt();
		} else {
			networkOk = false;
			dismissPromptDialog();
			notifyNetworkChanged();
			NetworkNotifier.notifyNetworkState(playerListener, NetWorkState.NO_NETWORK);
		}
		return actionType;
	}

	/**
	 * Each manager comes from ManagerFactory; this view is passed as the cloud manager's callback.
	 */
	final void initManager() {
		HmcpLogUtil.info("IjkVideoView", "====initManager====");
		cloudManager = ManagerFactory.getCloudManager(getContext(), this);
		socketManager = ManagerFactory.getSocketManager(getContext());
		messageSender = ManagerFactory.getMessageSender(getContext());
	}

	public void setConfigInfo(String configInfo) {
		HmcpLogUtil.info("IjkVideoView", "===setConfigInfo====" + configInfo);
		this.configInfo = configInfo;
	}

	/**
	 * A null userInfo throws; the user id also goes to statistics and to sendMessage().
	 */
	public void setUserInfo(UserInfo userInfo) {
		HmcpLogUtil.info("IjkVideoView", "===setUserInfo====" + userInfo);
		if (userInfo != null) {
			this.userId = userInfo.userId;
			StatsReporter.userId = userId;
			this.userInfo = userInfo;
		} else {
			throw new RuntimeException(getContext().toString()
					+ " must set userInfo");
		}
	}

	/**
	 * Stops the player and, unless the game is over, shows loading and asks for the cloud service
	 * again after 5000 ms. A pending refresh is removed first, so at most one is queued.
	 */
	final void startRefreshToken() {
		HmcpLogUtil.info("IjkVideoView", "===start refresh stoken====");
		stopPlay();
		if (reserved == 5) {
			HmcpLogUtil.error("IjkVideoView", "===game over no refresh ====");
			return;
		}
		showLoadingView();
		if (refreshTokenTask == null) {
			refreshTokenTask = new RefreshTokenTask(this);
		}
		if (handler != null) {
			handler.removeCallbacks(refreshTokenTask);
			handler.postDelayed(refreshTokenTask, 5000);
		}
	}

	private void cancelRefreshToken() {
		HmcpLogUtil.info("IjkVideoView", "===cancelRefreshStokenTask====");
		if (handler != null) {
			handler.removeCallbacks(refreshTokenTask);
		}
	}

	/**
	 * 201 reports the scene result; -1 retries the access connection after 1000 ms; 102 with the
	 * low bit rate message shows a prompt and a zero-length scene stop. Other codes are ignored.
	 */
	@Override
	public void onResponse(int status, String data) {
		switch (status) {
			case 201:
				sendSceneResult();
				break;
			case -1:
				HmcpLogUtil.debug("IjkVideoView", "--------------connect2Access-----------");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cloudManager.connect2Access(1);
					}
				}, 1000);
				break;
			case 102:
				if (data.equals(AppConfig.lowBitRateMessage)) {
					showPrompt(getMetaInfo("toast_speed_lower_bitrate"), 0);
					sendSceneStop(0, getContext().getString(R.string.privilin_hmcp_scene_start_less_minimum));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Reports result 0 with the current peak bit rate, or an empty string when no resolution is
	 * known.
	 */
	private void sendSceneResult() {
		String resolution = "";
		if (curResolution != null) {
			resolution = curResolution.peakBitRate;
		}
		ParamMap paramMap = new ParamMap();
		paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_result), 0);
		paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_cur_rate), resolution);
		String extra = paramMap.toJson();
		sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_cred), extra);
	}

	/**
	 * Switches only while playing. Gate state and socket are reset before switchResolution(), so
	 * the next stream address must pass the gate again. The scene report holds source and
	 * destination peak bit rates and method 1 for automatic or 0 for manual; a manual switch also
	 * takes bitRate from getCurrentBitRate(). autoSwitched is cleared at the end.
	 */
	@Override
	public void onSwitchResolution(int platform, ResolutionInfo resolution, int bitRate) {
		if (platform == -16711936) {
			if (reserved != 3) {
				HmcpLogUtil.info("IjkVideoView", "onSwitchResolution not play");
				return;
			}
			if (resolution == null) {
				return;
			}
			resetState();
			this.resolution = resolution;
			resetSocketManager();
			if (cloudManager != null) {
				settingsEnabled = true;
				cloudManager.switchResolution(resolution.id, bitRate);
			}
			stopCountDown();
			if (metaInfos != null && !autoSwitched) {
				showBottomFloatingView(metaInfos.get("toast_doing_change_rate"), false, true, false);
			}
			final String srcRate;
			final String destRate;
			String bit = "";
			String resId = "";
			if (curResolution != null) {
				bit = curResolution.bitRate;
				resId = curResolution.id;
				srcRate = curResolution.peakBitRate;
			} else {
				srcRate = "";
			}
			destRate = resolution.peakBitRate;
			ParamMap paramMap = new ParamMap();
			paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_source), srcRate);
			paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_des), destRate);
			paramMap.putValue(getContext().getString(R.string.privilin_hmcp_scene_method), autoSwitched ? 1 : 0);
			String extra = paramMap.toJson();
			sendSceneChangedMessage(getContext().getString(R.string.privilin_hmcp_scene_crst), extra);
			if (!autoSwitched) {
				this.bitRate = getCurrentBitRate();
			}
			HmcpLogUtil.debug("IjkVideoView", "onSwitchResolution mBitRate = " + this.bitRate);
			autoSwitched = false;
		}
	}

	/**
	 * Applies a bit rate only once start2Play() has run (either gate state 3) and reserved is 3;
	 * otherwise it just reports the scene result.
	 */
	public void onSwitchResolution(String bitRate) {
		if (connectState != 3 && pendingPlayState != 3) {
			sendSceneResult();
			HmcpLogUtil.info("IjkVideoView", "onSwitchResolution ConnectState not playing");
			return;
		}
		if (reserved != 3) {
			sendSceneResult();
			HmcpLogUtil.info("IjkVideoView", "onSwitchResolution playState not playing");
			return;
		}
		updateResolution(bitRate, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// In portrait the view is measured as a square of the screen height, matching the axis
		// swap in getTouchPoint().
		if (orientation == ScreenOrientation.PORTRAIT) {
			int size = DeviceUtils.getScreenHeight(getContext());
			setMeasuredDimension(size, size);
		}
	}

	/**
	 * Sets reserved to 5 first, so RefreshTokenTask, startRefreshToken() and the socket drop
	 * handler stop refreshing, then stops playback, disconnects, shows the game-over prompt and
	 * stops the cloud service.
	 */
	private void release() {
		HmcpLogUtil.info("IjkVideoView", "==release===");
		// 5: game over, no more token refresh
		reserved = 5;
		cancelRefreshToken();
		stopPlay();
		disconnectWebSocket();
		showPrompt(getMetaInfo("prompt_game_over"), 4);
		if (cloudManager != null) {
			cloudManager.stopCloudService();
		}
	}

	/**
	 * Reopens both play gates.
	 */
	private void resetState() {
		HmcpLogUtil.info("IjkVideoView", "==resetState===");
		connectState = 0;
		pendingPlayState = 0;
	}

	private void disconnectWebSocket() {
		if (socketManager != null) {
			HmcpLogUtil.info("IjkVideoView", "==disconnectWebSocket===");
			socketManager.disconnect();
		}
	}

	@Override
	public void onReceiveMetaInfos(int platform,
	                               HashMap<String, String> newMetaInfos,
	                               List<TipsInfo> newTipsList,
	                               List<ResolutionInfo> resolutions) {
		// Meta infos are accepted only for platform -16711936, the value this view requests
		// everywhere; other platforms are ignored.
		if (platform == -16711936) {
			metaInfos = newMetaInfos;
			tipsList = newTipsList;
			HmcpLogUtil.info("IjkVideoView", "==onReceiveMetaInfos===");
		}
	}

	/**
	 * Delivers to the application listener a type 4 message built here with code 100 and the user
	 * id.
	 */
	@Override
	public void onExitGame() {
		if (playerListener != null) {
			Message message = new Message();
			message.type = 4;
			MessagePayload payload = new MessagePayload();
			payload.code = 100;
			payload.uid = userId;
			payload.description = "Exit Acme cloud";
			message.payload = payload.toString();
			playerListener.onMessage(message);
		}
	}

	/**
	 * On recovery, a session that is idle or playing (reserved 0 or 3) reconnects: to the access
	 * point if the cloud service was already granted, else by requesting a new cloud id; other
	 * states only hide prompt tips. On loss, playback stops, both gates reset, the refresh is
	 * cancelled and a scene stop is reported.
	 */
	final void notifyNetworkChanged() {
		HmcpLogUtil.info("IjkVideoView", "===notifyNetworkChanged===isNetworkOk==" + networkOk);
		if (networkOk) {
			hideNetworkErrorPrompt();
			if (reserved == 0 || reserved == 3) {
				showLoadingView();
				HmcpLogUtil.info("IjkVideoView", "===notifyNetworkChanged  isGetCloudServiceSuccess===="
						+ cloudServiceReady);
				if (cloudServiceReady) {
					if (cloudManager != null) {
						cloudManager.setAllowConnect(true);
						cloudManager.connect2Access(1);
					}
				} else {
					if (cloudManager != null) {
						cloudManager.getCloudId();
					}
				}
			} else {
				hidePromptTips();
			}
		} else {
			hidePrompt();
			showNetworkErrorPrompt(getMetaInfo("prompt_network_unavailable"), 999);
			stopPlay();
			resetState();
			cancelRefreshToken();

			sendSceneStop((System.currentTimeMillis() - sessionStartTime) / 1000, getContext().getString(R.string.privilin_hmcp_scene_network_off));
		}
	}

	/**
	 * Skipped while the video dialog is visible, so callers check promptDialog before setting a
	 * callback.
	 */
	private void showConfirmDialog(String msg, String confirmButton, String cancelButton) {
		if (videoDialog == null || !videoDialog.isShowing()) {
			initPromptDialog();
			promptDialog.showDialog(msg, confirmButton, cancelButton);
		}
	}

	private void initPromptDialog() {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(getContext(), playerListener);
		}
	}

	/**
	 * Clicking the prompt sends the exit message to the application through onExitGame().
	 */
	private void showExitPrompt(String key) {
		showPromptWithListener(getMetaInfo(key), 21, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onExitGame();
			}
		});
	}
}
