/*
 * Reads the package name from the launching intent and closes at once when it is missing or empty.
 * Otherwise it gives the video view a UserInfo built from the current user name and session id,
 * initialises the manager, and starts landscape playback only when that init succeeds; a failed
 * init closes the screen. Lifecycle calls are forwarded to the view, and a player message of type
 * 4 whose payload code is CODE_EXIT_GAME also closes the screen.
 */
package com.netease.library.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.service.task.ServiceFacade;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.MessagePayload;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.widgets.HmcpVideoView;

/**
 * 云游戏界面: plays the cloud game named by its package name in the embedded player. The player's
 * access server is its HMCP_SERVER_URL setting; the player is the app's current user.
 */
public class GameActivity extends BaseActivity implements HmcpPlayerListener {
    /**
     * Intent key shared by start and onCreate.
     */
    private static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    /** Play time asked of the cloud service for one session. */
    private static final int PLAYING_TIME = 600000;
    /** Code of the player's message that the user chose to leave the game. */
    private static final int CODE_EXIT_GAME = 100;

    private HmcpVideoView videoView;
    private String packageName;

    /**
     * 启动云游戏页面
     */
    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, GameActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            // nothing to play
            finish();
            return;
        }
        setContentView(R.layout.activity_game);
        videoView = (HmcpVideoView) findViewById(R.id.game_video_view);
        ServiceFacade facade = ServiceFacade.getInstance();
        UserInfo user = new UserInfo();
        // The user name serves as player id and the session id as token; play below passes the
        // same token again.
        user.userId = facade.getUserName();
        user.userToken = facade.getSessionId();
        videoView.setUserInfo(user);

        // Init is asynchronous, so its callbacks can arrive after the user has left.
        HmcpManager.getInstance().init(this, new OnInitCallBackListener() {
            @Override
            public void success() {
                // onDestroy clears videoView, so this check together with isFinishing keeps a late
                // success from starting play on a closed screen.
                if (videoView != null && !isFinishing()) {
                    videoView.play(ScreenOrientation.LANDSCAPE, PLAYING_TIME, 0, 0, packageName,
                            user.userToken, "");
                }
            }

            @Override
            public void fail(String errorMessage) {
                // No retry: a failed init simply closes the game.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The player pauses before the base class does, mirroring onResume, where it resumes
        // after.
        if (videoView != null) {
            videoView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stopped and cleared so that no later callback reaches a released view.
            videoView.stop();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onMessage(Message message) {
        // the player's exit button: leave the game
        if (message != null && message.type == 4) {
            try {
                // The payload is a JSON string parsed into MessagePayload; malformed text throws
                // and ends in the catch below, leaving the screen open.
                MessagePayload payload = JSON.parseObject(message.payload, MessagePayload.class);
                if (payload != null && payload.code == CODE_EXIT_GAME) {
                    finish();
                }
            } catch (Exception e) {
                // a message of the game for the app, not for this screen
            }
        }
    }

    @Override
    public void onSceneChanged(String sceneMessage) {
    }

    @Override
    public void onNetworkChanged(NetWorkState state) {
    }
}
