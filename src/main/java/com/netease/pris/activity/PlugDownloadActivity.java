/*
 * Activity that shows one plugin, pdf or cmcc, with its icon, size and description, and lets the
 * user download, update, postpone or uninstall it. onCreate reads the intent extras and looks up
 * PlugInfo in PluginManager; it finishes if there is none. updateView then chooses the buttons
 * from plugInfo.forceLevel. A download runs in a PlugDownloadTask kept in downloadTask; while that
 * field is non-null, the back action and the download button open the cancel dialog. The numbered
 * callback classes share package-private fields such as plugInfo, downloadTask and loginResult.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PlugInfo;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

public class PlugDownloadActivity extends BaseActivity implements View.OnClickListener
{
    private final String tag = "PlugDownloadActivity";
    private ImageView image;

    private TextView prompt;

    private TextView size;

    private View installContainer;
    
    private TextView download;
    
    /**
     * Package-private, like the other cmcc views, so PlugDownloadActivity$3 can write to it; it
     * stays null unless the plugin is cmcc.
     */
    TextView cmccBindBtn;

    private TextView installedDes;

    TextView progress;

    private TextView info;

    private TextView uninstall;
    
    private TextView later;
    
    /**
     * Set by a download tap and cleared by the cancel dialog's -1 button; while non-null, leave
     * and onClick show the cancel dialog instead of leaving or starting another task.
     */
    PlugDownloadTask downloadTask;

    /**
     * The book from the caller, present only when a Subscribe was passed as tag; leave needs it to
     * open the book or delete its record.
     */
    Subscribe subscribe;

    MimeType mimeType;

    MimeType subMimeType;

    String extType;

    /**
     * Looked up by plugName in onCreate and reloadPluginInfo; its forceLevel drives updateView and
     * leave, and PlugDownloadActivity$5 sets it to -1 after an uninstall.
     */
    PlugInfo plugInfo;

    String pluginDir;

    String plugName;

    /**
     * Only startForResult puts this extra, so a page opened with start reads false.
     */
    boolean pdfReflowPlug;

    /**
     * Taken from the uninstall extra; it shows the uninstall button and, for forceLevel 1, hides
     * the later button.
     */
    private boolean uninstallFlag;

    TextView cmccBindPhoneHint;
    TextView cmccBindPhoneNumber;
    /**
     * The last binding state read by updateStatus or PlugDownloadActivity$3; onClick uses it to
     * choose browser type 12 when bound and 11 when not.
     */
    LoginResult loginResult;
    
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null when no page is alive.
     */
    private static PlugDownloadActivity sInstance = null;
    
    /**
     * Subscribe extras are added only when tag is a Subscribe; any other tag, null included, opens
     * the page with no book to open afterwards.
     */
    public static void start(Context context, Object tag, MimeType mimeType, MimeType subType, String exttype, String plugnmae, boolean toOpen)
    {
        Intent intent = new Intent(context, PlugDownloadActivity.class);
        intent.putExtra("plugname", plugnmae);
        intent.putExtra("uninstall", toOpen);

        if (tag instanceof Subscribe)
        {
            Subscribe subscribe = (Subscribe) tag;
            intent.putExtra("subscribe", subscribe);
            intent.putExtra("mimetype", mimeType);
            intent.putExtra("submimetype", subType);
            intent.putExtra("exttype", exttype);
        }
        context.startActivity(intent);
    }
    
    /**
     * Puts the same extras as start plus pdf_reflow_plug, and returns the outcome to the caller
     * under requestCode.
     */
    public static void startForResult(Activity context, Object tag, MimeType mimeType, MimeType subType, String exttype, String plugnmae, boolean toOpen ,boolean pdfReflowPlug,int requestCode){
        Intent intent = new Intent(context, PlugDownloadActivity.class);
        intent.putExtra("plugname", plugnmae);
        intent.putExtra("uninstall", toOpen);
        if (tag instanceof Subscribe)
        {
            Subscribe subscribe = (Subscribe) tag;
            intent.putExtra("subscribe", subscribe);
            intent.putExtra("mimetype", mimeType);
            intent.putExtra("submimetype", subType);
            intent.putExtra("exttype", exttype);
            intent.putExtra("pdf_reflow_plug", pdfReflowPlug);
            
        }
        context.startActivityForResult(intent,requestCode);
        
    }
    
    public static PlugDownloadActivity getInstance()
    {
        return sInstance;
    }
    
    private final int stateInstalled = 0;
    private final int stateUpdatable = 1;
    private final int stateOutdated = 2;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        // Observers are registered before the views exist; their callbacks check plugInfo for null
        // before they touch the cmcc views.
        SocialTaskManager.getInstance().registerObserver(socialObserver);
        PrisTaskManager.getInstance().addListener(pluginListener);
        sInstance = this;
        // Starts a PluginManager refresh only when its list is not loaded yet, before plugInfo is
        // looked up below.
        refreshPluginListIfNeeded();

        Intent intent = getIntent();
        if (intent != null)
        {
            plugName = intent.getStringExtra("plugname");
            uninstallFlag = intent.getBooleanExtra("uninstall", false);
            subscribe = intent.getParcelableExtra("subscribe");
            mimeType = intent.getParcelableExtra("mimetype");
            subMimeType = intent.getParcelableExtra("submimetype");
            extType = intent.getStringExtra("exttype");
            // Null when PluginManager has no entry for plugName, which sends onCreate to the
            // finish branch.
            plugInfo = PluginManager.getInstance().getPluginInfo(plugName);
            pdfReflowPlug = intent.getBooleanExtra("pdf_reflow_plug", false);
        }
        if (plugInfo != null)
        {
            setContentView(R.layout.plug_download);
            // Built from the SD root dir, for example root + "book/plugin/pdf/" for the pdf
            // plugin.
            pluginDir = CacheManager.getSdRootDir() + "book/plugin/" + plugInfo.plugName + "/";

            image = (ImageView) findViewById(R.id.image);
            prompt = (TextView) findViewById(R.id.prompt);
            size = (TextView) findViewById(R.id.size);
            installContainer = findViewById(R.id.install_container);
            download = (TextView) findViewById(R.id.download);
            installedDes = (TextView) findViewById(R.id.installed_des);
            progress = (TextView) findViewById(R.id.progress);
            info = (TextView) findViewById(R.id.info);
            uninstall = (TextView) findViewById(R.id.uninstall);
            later = (TextView) findViewById(R.id.later);
            
            // 添加移动插件绑定手机号部分
            if (plugInfo !=null && "cmcc".equals(plugInfo.plugName)) {
                cmccBindPhoneHint = (TextView) findViewById(R.id.cmcc_bind_phone_hint);
                cmccBindPhoneNumber = (TextView) findViewById(R.id.cmcc_bind_phonenumber);
                cmccBindBtn = (TextView) findViewById(R.id.cmcc_bind_btn);
                cmccBindBtn.setOnClickListener(this);
            } else {
                findViewById(R.id.cmcc_bind).setVisibility(View.GONE);
            }

            download.setOnClickListener(this);
            uninstall.setOnClickListener(this);
            later.setOnClickListener(this);
            // Must come after every findViewById above, because updateView writes into all these
            // views.
            updateView();
        }
        else
        {
            // No content view is set on this path, so updateView and updateStatus must not run on
            // it; plugInfo being null makes updateStatus skip its body.
            finish();
            ToastUtils.showToast(this, R.string.not_find_plug_info);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Rereads the binding on each return, for example after the browser or login screen that
        // onClick opens.
        updateStatus();
    }

    /**
     * Shows the cmcc phone binding state; also called once a download has finished.
     */
    final void updateStatus()
    {
        // Unlike PlugDownloadActivity$3, an unbound state here only changes the texts and never
        // opens the browser.
        if (plugInfo != null && "cmcc".equals(plugInfo.plugName)) {
            loginResult = WeiboAccountStore.getLoginAnyState(-6);
            if(loginResult != null && loginResult.isBound()) {
                cmccBindPhoneHint.setText(R.string.cmcc_bind_phone_hint);
                cmccBindPhoneNumber.setText(loginResult.getPhoneNumber());
                cmccBindBtn.setText(R.string.cmcc_bind_phone_btn_hint);
            } else {
                cmccBindPhoneHint.setText(R.string.cmcc_bind_no_phone_hint);
                cmccBindPhoneNumber.setText("");
                cmccBindBtn.setText(R.string.cmcc_bind_no_phone_btn_hint);
            }
        }
        
    }
    
    private SocialResponseHandler socialObserver = new PlugDownloadActivity$2(this, new Handler());
    
    private ResultHandler pluginListener = new PlugDownloadActivity$3(this);

    final void refreshPluginListIfNeeded()
    {
        if (!PluginManager.getInstance().isLoaded())
        {
            PluginManager.getInstance().refresh(this);
        }
    }
    
    /**
     * Repeats the lookup by plugName; when it finds an entry, updateView is posted with
     * runOnUiThread, so the redraw lands on the UI thread.
     */
    public void reloadPluginInfo(){
        plugInfo = PluginManager.getInstance().getPluginInfo(plugName);
        // When no entry exists, plugInfo is left null and no redraw is posted.
        if(plugInfo == null){
            return;
        }
        PlugDownloadActivity.this.runOnUiThread(new PlugDownloadActivity$1(this));
    }
    
    @Override
	protected void closeActivity(){		
		// Sends the base class's close action through leave, so an active download asks for
		// confirmation first.
		leave();
	}

    /**
     * With no download running, it opens the book when the plugin is usable (forceLevel 0 or 1).
     * When the plugin is not installed (-1), it deletes an unsubscribed pdf record. In every
     * no-download case it finishes, and forceLevel 2 only finishes.
     */
    private void leave()
    {
        if (downloadTask != null) {
            // Passing true makes the dialog's -1 button also finish the page after cancelling the
            // download.
            showCancelDownloadDialog(true);
        }
        else
        {
            if (subscribe != null && plugInfo != null)
            {
                if (plugInfo.forceLevel == 0
                        || plugInfo.forceLevel == 1)
                {
                    // pdf books go to PDFActivity with the caller's subscribe and type extras
                    // carried over; other plugins open through BookShelfHelper.
                    if ("pdf".equals(plugName))
                    {
                        Intent intent = new Intent();
                        intent.putExtra("extra_subscribe", subscribe);
                        intent.putExtra("mimetype", mimeType);
                        intent.putExtra("submimetype", subMimeType);
                        intent.putExtra("exttype", extType);
                        PDFActivity.launch(PlugDownloadActivity.this,intent);
                    }
                    else
                    {
                        BookShelfHelper.openBook(PlugDownloadActivity.this, subscribe);
                    }
                }
                else if (plugInfo.forceLevel == -1)
                {
                    if (!subscribe.isSubscribed() && "pdf".equals(plugName)) {
                        SubscribeDbManager.deleteSubscribe(this, ServiceFacade.getInstance().getUserName(), subscribe);
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cmcc_bind_btn:
                if (ServiceFacade.getInstance().isGuest()) {
                    // Guests are sent to log in with request code 1001 and the browser is not
                    // opened; onResume refreshes the binding texts on return.
                    LoginCollectionActivity.startForResultChecked(PlugDownloadActivity.this, 20, 1001);
                    return;
                }
                if (loginResult != null && loginResult.isBound()) {
                    BrowserActivity.startForType(PlugDownloadActivity.this, 12, null);
                } else {
                    BrowserActivity.startForType(PlugDownloadActivity.this, 11, null);
                }
                break;
            case R.id.download:
                if (downloadTask == null)
                {
                    // Clears the label and hides uninstall while the download runs; updateView
                    // sets both again.
                    download.setText("");
                    uninstall.setVisibility(View.GONE);
                    downloadTask = new PlugDownloadTask(this);
                    // App-wide flags mark a download as running and not stopped before the task
                    // executes.
                    PrisApp.getInstance().setPlugDownloadStopped(false);
                    PrisApp.getInstance().setPlugDownloading(true);
                    downloadTask.execute();
                }
                else
                {
                    // A second tap during a download asks whether to cancel; cancelling here keeps
                    // the page open.
                    showCancelDownloadDialog(false);
                }
                break;
            case R.id.uninstall:
                showUninstallDialog((TextView) v);
                break;
            case R.id.later:
                if(plugInfo!=null){
                    // Stores the postponed plugin name and version under the same pair that
                    // updateView passes to AppPrefs.isWithinCountLimit for forceLevel 1.
                    AppPrefs.putCountLimit(plugInfo.plugName, plugInfo.version);
                }
                leave();
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes both registrations from onCreate and clears sInstance; downloadTask is not
        // touched here.
        SocialTaskManager.getInstance().unregisterObserver(socialObserver);
        PrisTaskManager.getInstance().removeListener(pluginListener);
        sInstance = null;
    }

    private void showCancelDownloadDialog(boolean cancle)
    {
        // Built with setCancelable(false), so the task can only be resumed or cancelled through
        // the buttons handled by PlugDownloadActivity$4.
        Dialog dialog = MessageDialog.createWithCallback(this, 
                -1, R.string.main_shortcut_title, R.string.plug_query_cancle_download, -1, R.string.cancle_download,
                R.string.continue_download, new PlugDownloadActivity$4(this, cancle));
        dialog.setCancelable(false);
        dialog.show();
        // Pauses after the dialog is shown; both callers call this only while downloadTask is
        // non-null.
        downloadTask.pause();
    }

    private void showUninstallDialog(TextView v)
    {
        // The tapped button's label is inserted into the uninstall_plug_prompt text.
        MessageDialog.showWithMessage(this, -1, R.string.main_shortcut_title,
                this.getString(R.string.uninstall_plug_prompt, v.getText()), R.string.common_positive_btn_text,
                R.string.common_negative_btn_text, new PlugDownloadActivity$5(this));
    }

    /**
     * Package-private; it overwrites the title that updateView writes into prompt.
     */
    final void setPrompt(String text)
    {
        prompt.setText(text);
    }

    final void updateView()
    {
        // Requires plugInfo to be non-null and onCreate to have looked up the views.
        String title = getTitleFor(plugInfo.plugName);
        int image = getIconFor(plugInfo.plugName);
        String message = getDescriptionFor(plugInfo.plugName);

        try
        {
            setTitle(title);
        }
        catch (Exception e)
        {
        }

        prompt.setText(title);
        info.setText(message);
        this.image.setImageResource(image);
        size.setText(getSizeText());

        // Sets a starting value that the forceLevel switch below can override: -1 hides uninstall
        // again.
        if (uninstallFlag ){
            uninstall.setVisibility(View.VISIBLE);
        }else{
            uninstall.setVisibility(View.GONE);
        }
        
        if ("cmcc".equals(plugInfo.plugName)) {
            View cmccBindView = findViewById(R.id.cmcc_bind);
            // The binding row shows only when cmcc is installed (0) or has an update that can be
            // postponed (1).
            if (plugInfo.forceLevel == 0 || plugInfo.forceLevel == 1) {
                cmccBindView.setVisibility(View.VISIBLE);
            } else {
                cmccBindView.setVisibility(View.GONE);
            }
        }
        
        // Resets the shared state on each call, so the switch below only sets what differs; any
        // forceLevel outside -1 to 2 keeps these defaults.
        download.setEnabled(true);
        installContainer.setVisibility(View.GONE);

        // -1 not installed, 0 installed, 1 update that can be postponed, 2 update without postponing
        switch (plugInfo.forceLevel)
        {
            case -1:
                installedDes.setVisibility(View.GONE);
                uninstall.setVisibility(View.GONE);
                later.setVisibility(View.GONE);
                download.setText(R.string.plug_download);
                download.setVisibility(View.VISIBLE);
                // The -1 case hides uninstall even when uninstallFlag is set, since there is
                // nothing installed to remove.
                installContainer.setVisibility(View.VISIBLE);
                break;
            case 0:
                download.setVisibility(View.GONE);
                later.setVisibility(View.GONE);
                installedDes.setVisibility(View.VISIBLE);
                break;
            case 1:
                installedDes.setVisibility(View.GONE);
                // later appears only when the page was not opened for uninstall and the
                // count-limit check fails for this name and version.
                if(uninstallFlag || AppPrefs.isWithinCountLimit(plugInfo.plugName, plugInfo.version)) {
                    later.setVisibility(View.GONE);
                }else{
                    later.setVisibility(View.VISIBLE);
                }
                download.setVisibility(View.VISIBLE);
                download.setText(R.string.plug_update);
                installContainer.setVisibility(View.VISIBLE);
                break;
            // The update that can't be postponed never offers later, whatever uninstallFlag or the
            // count limit say.
            case 2:
                installedDes.setVisibility(View.GONE);
                later.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);
                download.setText(R.string.plug_update);
                installContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    private String getTitleFor(String plugName)
    {
        // Names other than pdf and cmcc give an empty title; plugName must be non-null because
        // equals is called on it.
        String title = "";
        if (plugName.equals("pdf"))
        {
            title = getString(R.string.pdf_plug_title);
        }
        else if (plugName.equals("cmcc"))
        {
            title = getString(R.string.cmcc_plug_title);
        }
        return title;
    }

    private int getIconFor(String plugName)
    {
        // Names other than pdf and cmcc fall back to the contents_nopic drawable.
        int image = R.drawable.contents_nopic;
        if (plugName.equals("pdf"))
        {
            image = R.drawable.set_icon_pdf;
        }
        else if (plugName.equals("cmcc"))
        {
            image = R.drawable.set_icon_he;
        }
        return image;
    }

    private String getDescriptionFor(String plugName)
    {
        String message = "";

        // For updates (forceLevel 1 or 2) the PlugInfo description is shown; otherwise the fixed
        // text for pdf or cmcc, or empty for any other name.
        if (plugInfo != null
                && (plugInfo.forceLevel == 1 || plugInfo.forceLevel == 2))
        {
            message = plugInfo.description;
        }
        else if (plugName.equals("pdf"))
        {
            message = getString(R.string.pdf_plug_describe);
        }
        else if (plugName.equals("cmcc"))
        {
            message = getString(R.string.cmcc_plug_describe);
        }
        return message;
    }

    private String getSizeText()
    {
        // Formats plugInfo.size with DensityUtil.formatSize for the size label.
        return DensityUtil.formatSize(plugInfo.size);
    }
}
