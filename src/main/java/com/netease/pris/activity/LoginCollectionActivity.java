/*
 * Runs a login screen that offers account-and-password login plus Sina, Tencent and WeChat login,
 * and finishes with RESULT_OK once a login succeeds. onCreate reads the mode from saved state or
 * the intent, lays out the form, and registers loginCallback with SocialTaskManager; onDestroy
 * unregisters it. doLogin and onBindResult put the id of their login request in requestId. Ids of
 * side requests go into requestIds. onLoginCompleted drops those side-request ids and acts only on
 * the id in requestId. A third-party button sends a query, and its reply goes to
 * onWeiboQueryCompleted. That reply either starts binding or opens the bound-account dialog, whose
 * direct-login button calls onBindResult and so feeds the same completion path.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialog;
import com.netease.pris.activity.dialog.ListDialogListener;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.WeiboQueryResult;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.SocialEventDispatcher;
import com.netease.social.activity.SocialEventListener;
import com.netease.social.activity.WeiboLoginFinalStep;
import com.netease.social.utils.ActionDialogBuilder;
import com.netease.social.utils.SocialBindUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles every button of the form in onClick. requestId holds the current login; requestIds holds
 * the side requests whose login completions are ignored.
 */
public class LoginCollectionActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Serves as both the intent extra key and the saved-state key, so mode survives the activity
     * being recreated.
     */
    static String MODE_KEY = "mode_value";
    /**
     * An intent with RESPONSE_OK under this key makes handleLoginIntent finish the activity
     * instead of showing the form.
     */
    private static String RESPONSE_KEY = "response_ok";
    private static String RESPONSE_OK = "OK";

    private static String FROM_BOUND_KEY = "from_bound";

    final static String[] EMAIL_SUFFIXES = new String[] { "@mail1.example",
            "@mail2.example", "@mail3.example", "@vip.mail1.example", "@vip.mail2.example",
            "@popo.mail1.example", "@mail4.example", "@vip.mail4.example", "@qq.com",
            "@yahoo.com", "@sina.com" };

    final static Pattern PHONE_PATTERN = Pattern.compile("^\\d{1,11}$");

    Context context;
    View collectionLayout;
    private View lastLoginTypeLayout;

    AutoCompleteTextView loginNameInput;
    EditText passwordInput;
    Button loginButton;

    private View forgetPasswordView;
    private View phoneRegisterView;

    private View sinaWeiboPass;
    private View tencentWeiboPass;
    private View wechatPass;

    private View enterMainView;

    private SocialEventListener socialListener;

    /**
     * Filled by recordLoginType and the three third-party queries. onLoginCompleted removes a
     * matching id and ignores that completion.
     */
    LinkedList<Integer> requestIds = new LinkedList<Integer>();
    /**
     * Id of the latest login sent by doLogin or onBindResult, and 0 before any. A newer login
     * replaces it, so the completion of an older login is ignored.
     */
    int requestId = 0;
    /**
     * Non-null only while the last-login-type request sent in onCreate is pending. onLastLoginType
     * clears it after the first matching reply.
     */
    private Integer profileRequestId;
    ArrayList<String> recentNames = new ArrayList<String>();
    /**
     * Copy of the names shown in the account dropdown. onDestroy clears it.
     */
    List<String> pendingNames = null;
    /**
     * Passed to onBindResult when request code 102 returns RESULT_OK.
     */
    LoginResult lastResult;
    /**
     * Picks the layout variant and the screen opened after success: 0 opens the main grid, 7 opens
     * home or recommend, and the other values only finish.
     */
    private int mode = 0;

    /**
     * Taken from the "from" extra. Value 9 makes handleLoginSuccess open the main grid.
     */
    private int fromType;

    private boolean fromBound = false;

    /**
     * Read only by openHomeOrRecommend. The recommendation screen needs both of these to be zero.
     */
    int bindState;
    int bindCount;

    /**
     * Starts the screen without expecting a result. The mode decides the layout and the screen
     * opened after login.
     */
    public static void start(Context context, int mode) {
        Intent intent = newIntent(context);
        intent.putExtra(MODE_KEY, mode);
        context.startActivity(intent);
    }

    /**
     * Builds an explicit intent for this class. Each caller adds its own extras.
     */
    private static Intent newIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginCollectionActivity.class);
        return intent;
    }

    /**
     * Mode 11 hides the enter-main entry and the "or" line and sets the login title.
     */
    public static void startDefault(Context context) {
        Intent intent = newIntent(context);
        intent.putExtra(MODE_KEY, 11);
        context.startActivity(intent);
    }

    /**
     * Mode 0 makes openModeScreenAndFinish and handleLoginIntent open the main grid after login.
     */
    public static void startNeteaseLogin(Context context) {
        Intent intent = newIntent(context);
        intent.putExtra(MODE_KEY, 0);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int mode,
            int requestCode) {
        Intent intent = newIntent(activity);
        intent.putExtra(MODE_KEY, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows shelf dialog 28 first. Only its positive button launches the login for a result; any
     * other button launches nothing.
     */
    public static void startForResultChecked(final Activity activity,
            final int mode, final int requestCode) {
        BookShelfHelper.showShelfDialog(activity,
                28, new MessageDialogListener() {
                    @Override
                    public void onResult(int buttonId, int dialogId, boolean checked) {
                        switch (dialogId) {
                        case 28:
                            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = newIntent(activity);
                                intent.putExtra(MODE_KEY, mode);
                                activity.startActivityForResult(intent,
                                        requestCode);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });
    }

    /**
     * Starts through the fragment, so the result arrives in the fragment's onActivityResult rather
     * than the activity's. The activity is used only to show the confirmation dialog.
     */
    public static void startFromFragmentForResult(final Fragment fragment, final int mode,
            final int requestCode) {
        final FragmentActivity activity = fragment.getActivity();
        BookShelfHelper.showShelfDialog(activity,
                28, new MessageDialogListener() {
                    @Override
                    public void onResult(int buttonId, int dialogId, boolean checked) {
                        if (dialogId == 28 && buttonId == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = newIntent(activity);
                            intent.putExtra(MODE_KEY, mode);
                            fragment.startActivityForResult(intent, requestCode);
                        }
                    }
                });
    }

    /**
     * Same confirmation step as startFromFragmentForResult, but no result is expected.
     */
    public static void startFromFragment(final Fragment fragment, final int mode) {
        final FragmentActivity activity = fragment.getActivity();
        BookShelfHelper.showShelfDialog(activity,
                28, new MessageDialogListener() {
                    @Override
                    public void onResult(int buttonId, int dialogId, boolean checked) {
                        if (dialogId == 28 && buttonId == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = newIntent(activity);
                            intent.putExtra(MODE_KEY, mode);
                            fragment.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Whether this intent reaches onCreate or onNewIntent, handleLoginIntent sees RESPONSE_OK and
     * finishes with RESULT_OK instead of showing the form.
     */
    public static void startClearTop(Context context) {
        Intent intent = newIntent(context);
        intent.putExtra(RESPONSE_KEY, RESPONSE_OK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Only RESULT_OK is acted on. Code 101 retries the password login with the current field
     * values, and code 102 logs in with lastResult. All other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                doLogin();
            } else if (requestCode == 102) {
                onBindResult(lastResult);
            }
        }
    }

    /**
     * Cancels notification 256 and then opens the next screen. For fromType 9 that is the main
     * grid. Otherwise, a flagged account opens WeiboLoginFinalStep, and a null or unflagged
     * account opens nothing. Every path disables the login button, sets RESULT_OK and finishes.
     */
    private void handleLoginSuccess(int currentRequestId,
            AppUserInfo myAccount) {
        NotificationHelper.cancelNotification(context, 256);
        if (fromType == 9) {
            ServiceFacade.getInstance().getUserName();
            MainGridActivity.startMainGrid(this);
        } else {
            // The early return repeats the closing steps, so this branch ends the same way as the
            // others.
            if (myAccount == null || !myAccount.isFlagged()) {
                setResult(RESULT_OK, null);
                setLoginEnabled(false);
                finish();
                return;
            }

            WeiboLoginFinalStep.start(this, 0, myAccount);
        }

        setResult(RESULT_OK, null);
        setLoginEnabled(false);
        finish();
    }

    /**
     * Modes 0 and 7 open a screen before finishing. Any other mode only sets RESULT_OK and
     * finishes.
     */
    final void openModeScreenAndFinish() {
        switch (mode) {
        case 0:
            MainGridActivity.startMainGrid(this);
            break;
        case 7:
            openHomeOrRecommend();
            break;
        default:
            break;
        }
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * The recommendation screen needs all three conditions. For example, bindState 0, bindCount 0
     * and a first login open RecommendActivity, while a bindCount of 1 opens the main grid.
     */
    private void openHomeOrRecommend() {
        if (bindState == 0
                && bindCount == 0
                && AppPrefs.isFirstLogin()) {
            RecommendActivity.start(this,false);
        } else {
            MainGridActivity.startMainGrid(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Mode is read before super.onCreate because setUseBaseLayout, which runs before it,
        // depends on mode. On restore only mode comes back, so fromBound and fromType keep their
        // defaults of false and 0.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(MODE_KEY);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                mode = intent.getIntExtra(MODE_KEY, 0);
                fromBound = intent.getBooleanExtra(FROM_BOUND_KEY, false);
                fromType = intent.getIntExtra("from", 0);
            }
        }

        // Only mode 7 turns the base layout off.
        if (mode == 7) {
            setUseBaseLayout(false);
        } else {
            setUseBaseLayout(true);
        }

        super.onCreate(savedInstanceState);
        applyTheme(true);
        context = this;

        // A RESPONSE_OK intent finishes here, before the callback is registered and before the
        // layout is inflated.
        if (handleLoginIntent(getIntent())) {
            return;
        }

        // The observer is registered before the third-party info request is sent, so the reply
        // reaches onThirdInfoList and fills the name dropdown.
        SocialTaskManager.getInstance().registerObserver(loginCallback);
        SocialTaskManager.getThirdInfoListRequest(0);

        setContentView(R.layout.login_collection);
        collectionLayout = this.findViewById(R.id.collection_layout);
        // layoutListener recomputes errorOffset on every layout pass.
        collectionLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
        lastLoginTypeLayout = findViewById(R.id.ui_last_login_type);

        loginNameInput = (AutoCompleteTextView) findViewById(R.id.ui_login_name);
        // A threshold of 1 shows suggestions from the first typed character.
        loginNameInput.setThreshold(1);
        loginNameInput.setDropDownVerticalOffset(0);
        passwordInput = (EditText) findViewById(R.id.ui_login_password);
        loginButton = (Button) findViewById(R.id.ui_login_button_login);
        phoneRegisterView = findViewById(R.id.phone_register);
        forgetPasswordView = findViewById(R.id.ui_login_forget);
        sinaWeiboPass = findViewById(R.id.sina_weibo_pass);
        tencentWeiboPass = findViewById(R.id.tencent_weibo_pass);
        wechatPass = findViewById(R.id.wechat_pass);

        enterMainView = findViewById(R.id.enter_main);

        // The password field starts in DEFAULT, and passwordWatcher switches the typeface when
        // text appears or disappears.
        passwordInput.setTypeface(Typeface.DEFAULT);

        // Only mode 7 shows the enter-main entry. Modes 11, 13, 14, 15, 18, 19, 21, 27 and 28 hide
        // it and the "or" line. Any other mode does the same and also records the login type and
        // listens for social events.
        if (mode == 7) {
            enterMainView.setVisibility(View.VISIBLE);
        } else if (mode == 11) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 13) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 14) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 15) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 19) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 18) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 21) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 27) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else if (mode == 28) {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
        } else {
            enterMainView.setVisibility(View.GONE);
            findViewById(R.id.or_line_layout).setVisibility(View.GONE);
            setTitle(R.string.page_login);
            recordLoginType();

            // Each social event sends another recordLoginType request, and each one adds an id to
            // requestIds. onDestroy removes this listener.
            socialListener = new SocialEventListener() {

                @Override
                public void onEvent(int type) {
                    recordLoginType();
                }
            };
            SocialEventDispatcher.getInstance().addListener(socialListener);
        }

        loginNameInput.addTextChangedListener(nameWatcher);
        // Picking a suggested name moves focus to the password field.
        loginNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                loginNameInput.clearFocus();
                if (passwordInput != null) {
                    passwordInput.requestFocus();
                }

            }

        });
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        phoneRegisterView.setOnClickListener(this);
        sinaWeiboPass.setOnClickListener(this);
        tencentWeiboPass.setOnClickListener(this);
        wechatPass.setOnClickListener(this);
        enterMainView.setOnClickListener(this);

        // A negative stored type means no known last login. In that case the profile is requested,
        // and its id is kept in profileRequestId.
        int type = AppPrefs.getLastLoginAccountType();
        if (type >= 0) {
            showAccountType(type);
        } else {
            profileRequestId = SocialTaskManager.getLastLoginTypeRequest();
        }

    }

    /**
     * Codes 0, 1, 2, 3 and 5 show a skinned icon and a label. A negative code or any other code
     * hides the row.
     */
    private void showAccountType(int type) {
        if (type < 0) {
            lastLoginTypeLayout.setVisibility(View.GONE);
            return;
        } else {
            lastLoginTypeLayout.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) lastLoginTypeLayout
                .findViewById(R.id.ui_account_type_name);
        switch (type) {
        case 0:
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                    .getInstance(context).getSkinDrawable(
                            R.drawable.icon_login_netease), null, null, null);
            textView.setText(getResources().getString(
                    R.string.login_collection_netease_login_text));
            break;
        case 1:
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                    .getInstance(context).getSkinDrawable(
                            R.drawable.icon_login_mobile), null, null, null);
            textView.setText(getResources().getString(
                    R.string.login_collection_mobile_login_text));
            break;
        case 2:
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                    .getInstance(context).getSkinDrawable(
                            R.drawable.icon_login_sina), null, null, null);
            textView.setText(getResources().getString(
                    R.string.login_collection_sina_login_text));

            break;
        case 3:
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                    .getInstance(context).getSkinDrawable(
                            R.drawable.icon_login_tencent), null, null, null);
            textView.setText(getResources().getString(
                    R.string.login_collection_tencent_login_text));
            break;
        case 5:
            textView.setCompoundDrawablesWithIntrinsicBounds(SkinManager
                    .getInstance(context).getSkinDrawable(
                            R.drawable.icon_login_wechat), null, null, null);
            textView.setText(getResources().getString(
                    R.string.login_collection_wechat_login_text));
            break;
        default:
            lastLoginTypeLayout.setVisibility(View.GONE);
            break;

        }
    }

    /**
     * Keeps this request's id in requestIds, so a completion with that id that reaches
     * onLoginCompleted is dropped rather than taken for the login.
     */
    final void recordLoginType() {
        int id = SocialTaskManager.getMyCommentsRequest();
        requestIds.add(id);
    }

    /**
     * Reuses handleLoginIntent with the mode set at creation. An intent without RESPONSE_OK
     * changes nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            handleLoginIntent(intent);
        }
    }

    /**
     * Returns true when the activity is finishing. Mode decides what opens first: with mode 7,
     * bindState 0, bindCount 0 and a first login, RecommendActivity opens. Every mode sets
     * RESULT_OK.
     */
    private boolean handleLoginIntent(Intent intent) {
        String responseString = intent.getStringExtra(RESPONSE_KEY);
        if (RESPONSE_OK.equals(responseString)) {
            switch (mode) {
            case 0:
                MainGridActivity.startMainGrid(this);
                setResult(RESULT_OK, null);
                finish();
                break;
            case 7:
                openHomeOrRecommend();
                setResult(RESULT_OK, null);
                finish();
                break;
            default:
                setResult(RESULT_OK, null);
                finish();
                break;
            }

            return true;
        }

        return false;
    }

    /**
     * Only mode is saved. onCreate restores it before it reads any intent extra.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(MODE_KEY, mode);
    }

    private Handler handler = new Handler();

    /**
     * The single observer for all SocialTaskManager replies on this screen. It is registered in
     * onCreate after handleLoginIntent and unregistered in onDestroy.
     */
    private SocialResponseHandler loginCallback = new SocialResponseHandler(
            new Handler()) {

        @Override
        public void onLastLoginType(int id, int type) {
            // Acts only on the reply to the request sent from onCreate. Clearing the id makes any
            // later reply with that id ignored.
            if (profileRequestId != null && profileRequestId == id) {
                profileRequestId = null;
                showAccountType(type);
            }
        }

        @Override
        public void onUserInfo(int id, AppUserInfo user) {
            // Wraps the user in a LoginResult and sends it through the same id filter as onLogin.
            LoginResult result = new LoginResult(0);
            result.setUserInfo(user);
            onLoginCompleted(id, result);
        }

        @Override
        public void onLogin(int id, int code, LoginResult result, String info) {
            // Code and info are not used here; only the id and the result decide what happens.
            onLoginCompleted(id, result);
        }

        @Override
        public void onThirdInfoList(int id, List<String> names) {
            // Type 0 selects the dropdown branch of onThirdInfoListCompleted.
            onThirdInfoListCompleted(id, 0, names, null);
        }

        @Override
        public void onWeibo(int id, WeiboQueryResult result) {
            // The result code names the provider, and onWeiboQueryCompleted uses it to pick Sina,
            // Tencent or WeChat handling.
            onWeiboQueryCompleted(id, result.getResultCode(), result.getLoginResult());
        }

        public void onLoginCompleted(int id, LoginResult result) {
            // ids in requestIds belong to side requests, not to the password login
            if (requestIds.contains(id)) {
                requestIds.remove(Integer.valueOf(id));
                return;
            }

            // Completions for any other id are ignored. For example, with requestId 7, a
            // completion for id 5 does nothing.
            if (requestId != id) {
                return;
            }

            hideLoadingDialog();
            if (result != null && result.isSuccess()) {
                handleLoginSuccess(id, result.getUserInfo());
            } else {
                setLoginEnabled(true);
                if (result != null && result.isTokenExpired()) {
                    showTokenExpiredDialog(result);
                } else {
                    ToastUtils.showToastWithOffset(context,
                            R.string.login_about_to_failed, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0,
                            errorOffset);
                }
            }
        }

        // Type 0 copies names into pendingNames and binds them as the dropdown adapter. Type 2
        // shows the account type of the first user, and an empty or null user list changes
        // nothing. Other types are ignored.
        public void onThirdInfoListCompleted(int id, int type,
                List<String> names, List<AppUserInfo> users) {
            switch (type) {
            case 0:
                pendingNames = new ArrayList<String>();
                pendingNames.addAll(names);
                int size = pendingNames.size();
                // The array is sized from the copy, so toArray fills it exactly.
                final String[] auto = new String[size];
                pendingNames.toArray(auto);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        context, android.R.layout.simple_dropdown_item_1line,
                        auto);

                loginNameInput.setAdapter(adapter);
                break;
            case 2:
                if (users != null && users.size() > 0) {
                    AppUserInfo info = users.get(0);
                    showAccountType(info.getAccountType());
                }
                break;
            default:
                break;
            }

        }

        public void onWeiboQueryCompleted(int id, int snsType,
                LoginResult result) {
            // The loading dialog is dismissed for every snsType, including unhandled ones. The
            // codes 3, 2 and 15 match those passed to queryWeiboLoginRequest for Sina, Tencent and WeChat.
            hideLoadingDialog();
            switch (snsType) {
            case 3:
                handleSinaLogin(result);
                break;
            case 2:
                handleTencentLogin(result);
                break;
            case 15:
                handleWechatLogin(result);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Holds the one action dialog. Each show method dismisses the previous dialog first, so this
     * field refers to at most one dialog.
     */
    private Dialog dialog;

    private Dialog promptDialog = null;

    /**
     * Three buttons: direct login runs onBindResult, switching account runs bindByType, and cancel
     * dismisses. Provider codes 2, 3 and 15 get a name, and any other code keeps "unknown".
     */
    private void showBoundAccountDialog(LoginResult result) {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        String weiboName = "unknown";
        switch (result.getSnsType()) {
        case 2:
            weiboName = getString(R.string.weibo_type_tencent_name_text);
            break;
        case 3:
            weiboName = getString(R.string.weibo_type_sina_name_text);
            break;
        case 15:
            weiboName = getString(R.string.weibo_type_weixin_name_text);
            break;
        default:
            break;
        }

        String message = getString(
                R.string.anonymous_already_bound_message_format_text, weiboName,
                result.getAccountName());

        dialog = new ActionDialogBuilder(this, result).buildDialog(message,
                R.string.bound_account_dlg_title_text,
                R.string.bound_account_login_direct_btn,
                R.string.bound_account_switch_account_btn,
                R.string.cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        // The handler reads the LoginResult from the clicked view's tag, not from
                        // the outer parameter.
                        LoginResult result = (LoginResult) view.getTag();
                        if (id == ActionDialogBuilder.yesButtonId) {
                            showLoadingDialog();
                            onBindResult(result);
                        } else if (id == ActionDialogBuilder.middleButtonId) {
                            bindByType(result);
                        } else if (id == ActionDialogBuilder.cancelButtonId) {
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * The login id goes into requestId, so onLoginCompleted handles its completion.
     */
    private void onBindResult(LoginResult result) {
        // Closes the bound-account dialog before the login starts, so only the loading dialog
        // stays on screen.
        dismissDialog();
        showLoadingDialog();
        int id = SocialTaskManager.loginRequest(result);
        requestId = id;
    }

    /**
     * Codes 3, 2 and 15 start binding for that provider. Any other code only closes the dialog.
     */
    private void bindByType(LoginResult result) {
        dismissDialog();
        if (result.getSnsType() == 3) {
            MBlogBindActivity.startBinding(this, 3, true);
        } else if (result.getSnsType() == 2) {
            MBlogBindActivity.startBinding(this, 2,
                    true);
        } else if (result.getSnsType() == 15) {
            MBlogBindActivity.startBinding(this, 15, true);
        }
    }

    /**
     * Does nothing when no dialog is open. Clearing the field keeps later show methods from
     * dismissing the same dialog again.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * A null result closes any open dialog and shows nothing. Only codes 2 and 3 get a provider
     * name, and any other code keeps "unknown". The dialog has only a confirm button, since -1 is
     * passed for the other two.
     */
    private void showTokenExpiredDialog(LoginResult result) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (result == null) {
            return;
        }

        String weiboName = "unknown";
        switch (result.getSnsType()) {
        case 2:
            weiboName = getString(R.string.weibo_type_tencent_name_text);
            break;
        case 3:
            weiboName = getString(R.string.weibo_type_sina_name_text);
            break;
        default:
            break;
        }

        String message = getString(
                R.string.weibo_account_token_expired_format_text, weiboName,
                result.getAccountName());

        dialog = new ActionDialogBuilder(this, result).buildDialog(message,
                R.string.bound_account_dlg_title_text,
                R.string.weibo_token_expired_handle_btn_text, -1, -1,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        LoginResult result = (LoginResult) view.getTag();
                        if (id == ActionDialogBuilder.yesButtonId) {
                            bindWeiboByResult(result);

                        }

                        // Any click closes the dialog. Confirm also starts rebinding first.
                        dismissDialog();
                    }
                });
    }

    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        // Tracks whether the field is empty. Deleting the last character brings back DEFAULT, the
        // typeface set in onCreate.
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                passwordInput.setTypeface(Typeface.DEFAULT);
            } else {
                passwordInput.setTypeface(Typeface.SANS_SERIF);
            }
        }
    };

    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    };

    // vertical offset used to place error toasts below the login form
    int errorOffset;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (collectionLayout != null) {
                Rect r = new Rect();
                collectionLayout.getWindowVisibleDisplayFrame(r);

                Rect rframe = new Rect();
                collectionLayout.getGlobalVisibleRect(rframe);

                // The form's visible height plus the top of the visible window frame. For example,
                // a frame top of 50 and a layout spanning 50 to 850 give 800 + 50 = 850, the
                // offset used for bottom-gravity toasts.
                errorOffset = rframe.bottom - rframe.top + r.top;
            }
        }
    };

    /**
     * Undoes what onCreate set up: the observer, the social listener, the text watchers and the
     * layout listener. The input fields are set to null afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SocialTaskManager.getInstance().unregisterObserver(loginCallback);
        if (socialListener != null) {
            SocialEventDispatcher.getInstance().removeListener(socialListener);
            socialListener = null;
        }
        if (pendingNames != null) {
            pendingNames.clear();
            pendingNames = null;
        }
        if (loginNameInput != null) {
            loginNameInput.removeTextChangedListener(nameWatcher);
            loginNameInput = null;
        }
        if (passwordInput != null) {
            passwordInput.removeTextChangedListener(passwordWatcher);
            passwordInput = null;
        }
        // collectionLayout is set only when onCreate got past handleLoginIntent.
        if (collectionLayout != null) {
            collectionLayout.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Dispatches by view id. Ids not listed here are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ui_login_button_login:
            doLogin();
            DialogHelper.PLACE_HOLDER();
            break;

        case R.id.phone_register:
            openPhoneRegister();
            break;

        case R.id.ui_login_forget:
            showForgetPasswordMenu();
            break;

        case R.id.wechat_pass:
            loginWithWechat();
            break;

        case R.id.sina_weibo_pass:
            loginWithSina();
            break;

        case R.id.tencent_weibo_pass:
            loginWithTencent();
            break;
        case R.id.enter_main:
            enterMain();
            break;
        }

    }

    /**
     * Null and empty count as missing. The password is not trimmed, so spaces count as a password.
     */
    private boolean isPasswordProvided(String password) {
        return !TextUtils.isEmpty(password);
    }

    /**
     * The name must be non-empty and must pass ScreenUtils as either an email address or a phone
     * number.
     */
    private boolean isValidAccount(String name) {
        return !TextUtils.isEmpty(name)
                && (ScreenUtils.isEmailAddress(name) || ScreenUtils.isPhoneNumber(name));
    }

    /**
     * Clickable and enabled change together, so the button both looks and acts disabled.
     */
    private void setLoginEnabled(boolean isLoginTry) {
        loginButton.setClickable(isLoginTry);
        loginButton.setEnabled(isLoginTry);
    }

    /**
     * The account is checked before the password. Each failed check shows a toast and returns,
     * leaving the button enabled. The name is trimmed and the password is not.
     */
    private void doLogin() {

        String name = loginNameInput.getEditableText().toString().trim();
        String password = passwordInput.getEditableText().toString();

        if (!isValidAccount(loginNameInput.getEditableText().toString().trim())) {
            ToastUtils
                    .showToastWithOffset(context, R.string.login_name_invalid,
                            Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, errorOffset);
            return;
        }
        if (!isPasswordProvided(passwordInput.getEditableText().toString())) {
            ToastUtils.showToastWithOffset(context, R.string.error1, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0,
                    errorOffset);
            return;
        }
        // The button stays disabled until onLoginCompleted reports a failure and calls
        // setLoginEnabled(true). This keeps a second login from being started while one is pending.
        setLoginEnabled(false);
        loginButton.setText(R.string.waitting_login_text);
        // An email address builds one kind of result, and anything else, which has passed the
        // phone check, builds the bound-account kind. Both go to loginRequest, and the new id
        // replaces requestId.
        if (ScreenUtils.isEmailAddress(loginNameInput.getEditableText().toString().trim())) {
            requestId = SocialTaskManager
                    .loginRequest(SocialBindUtils.buildSuccessResult(name,
                            password));
        } else {
            requestId = SocialTaskManager.loginRequest(SocialBindUtils
                    .buildBoundAccountResult(name, password));
        }

    }

    private void openPhoneRegister() {
        PAccountSetupStepOne.startRegister(this);
    }

    /**
     * Item 0 opens the reset-password page and item 1 opens account setup. Any other index is
     * ignored.
     */
    private void showForgetPasswordMenu() {
        ListDialog.showWithItems(this, R.string.login_forget,
                R.array.pop_forget_password,
                new ListDialogListener() {

                    @Override
                    public void onItemSelected(int which) {
                        switch (which) {
                        case 0:
                            openResetPasswordPage();
                            break;
                        case 1:
                            openAccountSetup();
                            break;
                        default:
                            break;
                        }

                    }
                });
    }

    final void openResetPasswordPage() {
        Uri uri = Uri.parse("http://reg.mail1.example/getpasswd/RetakePassword.jsp");
        // Hands the reset page to whatever app handles ACTION_VIEW for this URI.
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        startActivity(intent);
    }

    final void openAccountSetup() {
        PAccountSetupStepOne.startAccountSetup(this);
    }

    /**
     * Only codes 3 and 2 start binding. Any other code does nothing.
     */
    private void bindWeiboByResult(LoginResult result) {
        int accountType = result.getSnsType();
        if (accountType == 3) {
            MBlogBindActivity.startBinding(this, 3, true);
        } else if (accountType == 2) {
            MBlogBindActivity.startBinding(this, 2,
                    true);
        }
    }

    /**
     * A first login goes to the gender settings screen, and other logins go to the main grid. The
     * activity finishes without setResult, so a caller waiting for a result gets RESULT_CANCELED.
     */
    private void enterMain() {
        if (AppPrefs.isFirstLogin()) {
            GenderSettingActivity.start(this);
        } else {
            MainGridActivity.startMainGrid(this);
        }

        finish();
    }

    /**
     * The loading dialog stays up until onWeiboQueryCompleted hides it. The query id is added to
     * requestIds.
     */
    private void loginWithSina() {
        showLoadingDialog();
        int id = SocialTaskManager.queryWeiboLoginRequest(3);
        requestIds.add(id);
    }

    /**
     * A null result starts Sina binding. A non-null result shows the bound-account dialog only for
     * a guest and otherwise shows nothing.
     */
    private void handleSinaLogin(LoginResult result) {
        if (result == null) {
            MBlogBindActivity.startBinding(this, 3, true);
            return;
        }

        if (ServiceFacade.getInstance().isGuest()) {
            showBoundAccountDialog(result);
        }
    }

    private void loginWithTencent() {
        showLoadingDialog();
        int id = SocialTaskManager.queryWeiboLoginRequest(2);
        requestIds.add(id);
    }

    /**
     * Same rules as handleSinaLogin, with code 2 for Tencent.
     */
    private void handleTencentLogin(LoginResult result) {
        if (result == null) {
            MBlogBindActivity
                    .startBinding(this, 2, true);
            return;
        }

        if (ServiceFacade.getInstance().isGuest()) {
            showBoundAccountDialog(result);
        }
    }

    /**
     * Without the WeChat app installed, only a toast appears: no request is sent and no loading
     * dialog is shown.
     */
    private void loginWithWechat() {
        if (PrisApp.getInstance().getWxApi().isWXAppInstalled()) {
            showLoadingDialog();
            int id = SocialTaskManager.queryWeiboLoginRequest(15);
            requestIds.add(id);
        } else {
            ToastUtils.showToast(this,
                    R.string.login_collection_wechat_not_install);
        }
    }

    /**
     * Same rules as handleSinaLogin, with code 15 for WeChat.
     */
    private void handleWechatLogin(LoginResult result) {
        if (result == null) {
            MBlogBindActivity.startBinding(this, 15, true);
            return;
        }

        if (ServiceFacade.getInstance().isGuest()) {
            showBoundAccountDialog(result);
        }
    }
}
