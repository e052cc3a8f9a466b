/*
 * Lists the user's micro-blog and third-party accounts as one optional bound row plus unbound
 * rows, built from a cursor over WeiboAccountStore, and starts binding or unbinding from them.
 * onCreate opens that cursor and registers a WBSettingObserver on it before initViews calls
 * rebuildAccountList, which requeries the cursor and installs a fresh adapter. Clicking a row that
 * is not bound records it in pendingItem and opens a bind screen. The adapter's unbind callback
 * also records pendingItem and shows a dialog whose positive result runs unbindPendingAccount, so
 * pendingItem is the state these paths share. The static bindOrUnbind lets other screens open the
 * bind flow for a BlogSource.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.AccountItem;
import com.netease.pris.activity.adapter.AccountListAdapter;
import com.netease.pris.activity.adapter.OnUnbindListener;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.base.BindStatus;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.SocialEventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class PRISActivityWBSetting extends BaseActivity implements AdapterView.OnItemClickListener
{
    private static final String TAG = PRISActivityWBSetting.class
            .getCanonicalName();

    private ListView             listView;

    private AccountListAdapter   adapter;

    Cursor                       cursor = null;

    private ContentObserver      contentObserver;

    private AccountItem          pendingItem;
    
    /**
     * Returns true when the account for the given source still has to be bound
     * (no login or an invalid token); in that case either asks first or opens
     * the bind screen directly.
     */
    public static boolean bindOrUnbind(final Context context, final BlogSource source, final boolean confirmFirst)
    {
        boolean ret = false;
        String name;
        String msg;
        String title;
        // Account type code that is passed to WeiboAccountStore and MBlogBindActivity; for example
        // SinaMblog maps to 3 and YoudaoNote maps to -1.
        int mblogType;
        switch (source)
        {
        case GoogleReader:
            name = context.getString(R.string.google_reader_name_text);
            msg = context.getString(R.string.third_party_unbind_msg, name);
            title = context.getString(R.string.third_party_unbind_title, name);
            mblogType = -2;
            break;
        case NetEaseMblog:
            title = context.getString(R.string.wbsetting_unbind_title,
                    context.getString(R.string.wbsetting_netease));
            msg = context.getString(R.string.wbsetting_unbind_msg);
            mblogType = 1;
            break;
        case SinaMblog:
            title = context.getString(R.string.wbsetting_unbind_title,
                    context.getString(R.string.wbsetting_sina));
            msg = context.getString(R.string.wbsetting_unbind_msg);
            mblogType = 3;
            break;
        case TencentMblog:
            title = context.getString(R.string.wbsetting_unbind_title,
                    context.getString(R.string.wbsetting_tencent));
            msg = context.getString(R.string.wbsetting_unbind_msg);
            mblogType = 2;
            break;
        case YoudaoReader:
            name = context.getString(R.string.youdao_reader_name_text);
            msg = context.getString(R.string.third_party_unbind_msg, name);
            title = context.getString(R.string.third_party_unbind_title, name);
            mblogType = -3;
            break;
        case YoudaoNote:
            name = context.getString(R.string.youdao_note_name_text);
            msg = context.getString(R.string.third_party_unbind_msg, name);
            title = context.getString(R.string.third_party_unbind_title, name);
            mblogType = -1;
            break;
        case BaiduWenku:
            name = context.getString(R.string.baidu_wenku_name_text);
            msg = context.getString(R.string.third_party_unbind_msg, name);
            title = context.getString(R.string.third_party_unbind_title, name);
            mblogType = -4;
            break;
        default:
            // Any other source returns false without reading the store or showing anything.
            return ret;
        }
        
        // With a dialog the lookup uses getLogin, and without one it uses getLoginAnyState, so the
        // two paths may find different stored logins for the same type.
        LoginResult loginResult = confirmFirst ? WeiboAccountStore.getLogin(mblogType) : WeiboAccountStore.getLoginAnyState(mblogType);
        if (loginResult != null)
        {
            // When hasValidToken() is true nothing is opened and false is returned; otherwise the
            // invalid-token text is put in front of the message.
            if (!loginResult.hasValidToken())
            {
                msg = context.getString(R.string.third_party_invalid_token) + msg;
            }
            else
            {
                return ret;
            }
        }

        // Reached when no login was found or its token is invalid, and in both cases the caller
        // gets true.
        ret = true;
        // Final copy of the type so that the anonymous dialog listener can capture it.
        final int type = mblogType;
        if (confirmFirst)
        {
            MessageDialog.showWithMessage(context, -1,
                    R.string.main_shortcut_title, msg,
                    R.string.wbsetting_unbind_bind_btn,
                    R.string.common_negative_btn_text, new MessageDialogListener()
                    {
                        public void onResult(int resultType, int subType,
                                boolean checked)
                        {
                            // Only a result type of -1 opens the bind screen; any other result
                            // closes the dialog without doing anything.
                            if (resultType == -1)
                            {
                                MBlogBindActivity.start(context, type);
                            }
                        }
                    });
        }
        else
        {
            MBlogBindActivity.start(context, type);
        }
        return ret;

    }

    /**
     * Skips the confirmation dialog, so when a bind is needed MBlogBindActivity starts at once for
     * the mapped type.
     */
    public static boolean bindAccount(Context context, BlogSource source)
    {
        return bindOrUnbind(context, source, false);
    }
    
    public static void start(final Context context)
    {
        Intent intent = new Intent(context, PRISActivityWBSetting.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        setContentView(R.layout.ui_wbsetting);

        // The cursor must exist before initViews, because rebuildAccountList requeries it
        // right away.
        cursor = WeiboAccountStore.getAllCursor(this);
        contentObserver = new WBSettingObserver(this, new Handler());
        // The observer stays registered for the life of the activity and is removed in onDestroy
        // before the cursor is closed.
        cursor.registerContentObserver(contentObserver);
        initViews();
    }

    // Sets up the list view and title.
    private void initViews() {
        listView = (ListView) findViewById(R.id.ui_wbsetting_listview);
        listView.setDivider(SkinManager.getInstance(this).getSkinDrawable(R.drawable.line));

        rebuildAccountList();
        setTitle(R.string.weibo_account_bound_title_text);
        setHeadButtonVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        if (null != cursor)
        {
            // Unregisters the observer before close, so it is not left attached to a closed
            // cursor; the null check keeps a second call from failing.
            cursor.unregisterContentObserver(contentObserver);
            cursor.close();
            cursor = null;
        }
        if (null != adapter)
        {
            adapter.clearAccounts();
            adapter = null;
        }
        super.onDestroy();
    }

    // Removes the stored login of the pending account.
    final void unbindPendingAccount()
    {
        // Does nothing when no row has been chosen, because both the dialog and the clicks set
        // pendingItem first.
        if (null == pendingItem)
        {
            return;
        }
        try
        {
            WeiboAccountStore.deleteLogin(this, pendingItem.type);

            // Type -1 is YoudaoNote, which bindOrUnbind maps to the same code, so its share
            // setting is also switched off.
            if (pendingItem.type == -1)
            {
                PRISActivitySetting.setYoudaoNoteShare(this, false);
            }

            // A LoginResult built from the type alone is queued for the matching account type.
            LoginResult loginResult = new LoginResult(pendingItem.type);
            PrisTaskManager.getInstance().queueLoginResult(loginResult);
            clearCookies();
            SocialEventDispatcher.getInstance().notifyEvent(pendingItem.type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Clears all web cookies.
    private void clearCookies()
    {
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this call
        // has to come before the sync below.
        CookieSyncManager
                .createInstance(this.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Builds the single row for the account type matching the current login type code; the caller
     * may replace its placeholder name.
     */
    private AccountItem createBoundItem(final int type)
    {
        AccountItem item = new AccountItem();
        item.name = this.getString(R.string.weibo_un_setting_text);
        item.status = BindStatus.STATUS_BOUND;
        item.type = type;
        item.selected = true;
        return item;
    }
    
    // Rebuilds the account list from the cursor.
    final void rebuildAccountList()
    {
        List<AccountItem> bounds = null;
        // Requery picks up store changes made since the cursor was opened or last rebuilt.
        cursor.requery();
        List<AccountItem> unbounds = new ArrayList<AccountItem>();
        SparseArray<AccountItem> itemArray = new SparseArray<AccountItem>();
        unbounds.clear();
        itemArray.clear();
        ArrayList<Integer> types = new ArrayList<Integer>();
        boolean isGroup = false;
        AccountItem boundItem = null;
        
        // The login type code picks the bound row and removes its type from the unbound list; for
        // example, code 2 makes type 3 bound and leaves -5 and 2 unbound. Any other code has no
        // bound row, and guests are not offered -5.
        switch (ServiceFacade.getInstance().getLoginTypeCode())
        {
        case 1:
            boundItem = createBoundItem(-5);
            boundItem.name = ServiceFacade.getInstance().getNickName();
            types.add(3);
            types.add(2);
            isGroup = true;
            break;
        case 2:
            boundItem = createBoundItem(3);
            types.add(-5);
            types.add(2);
            isGroup = true;
            break;
        case 3:
            boundItem = createBoundItem(2);
            types.add(-5);
            types.add(3);
            isGroup = true;
            break;
        default:
            if (!ServiceFacade.getInstance().isGuest())
            {
            	types.add(-5);
            }
            types.add(3);
            types.add(2);
            isGroup = false;
        }

        // Types -1 and -3 are added in every case, after the code-specific types, which fixes
        // their order in the list.
        types.add(-1);
        types.add(-3);

        // Each type gets an unbound placeholder, kept both in the ordered list and in itemArray so
        // that cursor rows can find it by type.
        for (int next : types)
        {
            AccountItem item = new AccountItem();
            item.name = this.getString(R.string.weibo_un_setting_text);
            item.status = BindStatus.STATUS_UNBOUND;
            item.type = next;
            unbounds.add(item);
            itemArray.put(next, item);
        }

        if (cursor.moveToFirst())
        {
            do
            {
                AccountItem item = null;
                // Column 5 holds the account type; rows whose type matches neither the bound row
                // nor a placeholder are skipped.
                final int type = cursor.getInt(5);
                if (null != boundItem && boundItem.type == type)
                {   
                   item = boundItem;
                }
                else
                {
                   item = itemArray.get(type);
                }
                if (item != null)
                {
                    item.id = cursor.getLong(0);
                    item.name = cursor.getString(2);
                    // The stored status in column 13 overrides STATUS_UNBOUND, so a placeholder in
                    // the unbound list can carry another status.
                    item.status = AccountListAdapter.statusAt(cursor.getInt(13));
                    item.uid = cursor.getString(8);
                    item.avatarUrl = cursor.getString(9);
                }
            }
            while (cursor.moveToNext());
        }
        // A new adapter is built on every rebuild; grouping is on only in the three cases that
        // create a bound row.
        adapter = new AccountListAdapter(this, isGroup);
        adapter.setUnbindListener(new OnUnbindListener()
        {

            @Override
            public void onUnbind(AccountItem item)
            {
                showUnbindDialog(item);  
            }
           
        });
        // When there is no bound row, null is passed for the bound list.
        if (null != boundItem)
        {
            bounds = new ArrayList<AccountItem>();
            bounds.clear();
            bounds.add(boundItem);
        }
        adapter.setAccounts(bounds, unbounds);
        adapter.notifyDataSetChanged();
        // Replacing the adapter discards the old one, and the click listener is set again each
        // time.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

	/**
	 * Stores the item before leaving the screen; type -3 opens the Youdao reader binder, -5 opens
	 * account setup, and every other type opens MBlogBindActivity with that type.
	 */
	private void startBind(AccountItem item) 
	{
        pendingItem = item;
        
		if (item.type == -3) 
		{
			YoudaoReaderBinderActivity.start(this);
		} else if (item.type == -5)
		{
			PAccountSetupStepOne.startSetup(this);
		} else
		{
			MBlogBindActivity.start(this, item.type);
		}
	}
	
	
	/**
	 * Records the item as pending before the dialog appears, because the dialog's positive result
	 * acts only on pendingItem.
	 */
	private void showUnbindDialog(AccountItem item)
	{
        ActionTracker.logSourceEvent(getLogName(), 611, item.type);
        pendingItem = item;  
        int type = pendingItem.type;
        String msg = getString(R.string.unbound_dlg_message_text);
        // Types -2 and -3 share one format string filled with the service name, -1 has its own
        // tip, and every other type keeps the generic message.
        switch (type)
        {
        case -2:
            msg = getString(R.string.unbound_youdao_google_reader_format_text,
                    getString(R.string.google_reader_name_text));
            break;
        case -3:
            msg = getString(R.string.unbound_youdao_google_reader_format_text,
                    getString(R.string.youdao_reader_name_text));
            break;
        case -1:
            msg = getString(R.string.unbound_youdao_note_tip_text);
            break;
        default:
            break;
        }
        MessageDialog.showWithMessage(this,
                -1,
                R.string.main_shortcut_title, msg,
                R.string.unbound_dlg_positive_btn_text,
                R.string.unbound_dlg_negative_btn_text,
                new MessageDialogListener()
                {
                    public void onResult(int type, int subType,
                           boolean checked)
                    {
                        // This type is the dialog result code, which shadows the outer account
                        // type; only -1 unbinds.
                        if (type == -1)
                        {
                            unbindPendingAccount();
                        }
                    }
                });
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		if (null != adapter)
		{
			AccountItem item = (AccountItem) adapter.getItem(position);
			// Bound rows ignore clicks, so they can only be removed through the adapter's unbind
			// callback.
			if (item.status != BindStatus.STATUS_BOUND)
			{
                ActionTracker.logSourceEvent(getLogName(), 609, item.type);

				startBind(item);
			}
		}
	}

}
