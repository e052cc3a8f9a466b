/*
 * Lets the user move interest words between a candidate list and a chosen list, then submits the
 * choice as a batch sync. onCreate registers dataListener with PrisTaskManager and requests the
 * words. notifyLists fills both lists and builds the adapter, whose click callback moves items and
 * sets modified. Submitting, from the header button or the confirm dialog, stores the returned id
 * in requestId, so dataListener reacts only to that request's outcome. finish() uses modified and
 * submitted to choose between prompting, finishing with RESULT_OK, or finishing plainly.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.HobbyClickListener;
import com.netease.pris.activity.adapter.HobbyListAdapter;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.activity.dialog.MessageDialogListener;
import com.netease.pris.fragments.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 选择喜好列表界面
 */

public class UserHobbyActivity extends BaseFragmentActivity
{
    /**
     * Launched for a result with code 4369; finish() sets RESULT_OK whenever submitted is true at
     * that moment.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, UserHobbyActivity.class);
        activity.startActivityForResult(intent, 4369);

    }

    private ListView listView;

    // 可选列表
    LinkedList<String> candidates = new LinkedList<String>();
    // 已选列表
    LinkedList<String> chosen = new LinkedList<String>();
    /**
     * Tracks the words moved into chosen by the click callback; its contents, copied into a new
     * list, are what a sync submits.
     */
    HashSet<String> chosenSet = new HashSet<String>();
    HobbyListAdapter adapter;

    /**
     * modified is set by any move between lists; submitted is set once a sync is queued or the
     * exit prompt is shown, so finish() does not prompt twice.
     */
    boolean modified;
    boolean submitted;

    /**
     * Stays -1 until a sync is queued; the submit-result callbacks ignore any request code that
     * does not match it.
     */
    int requestId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarEnabled(true);
        // Registered before the word request below so its answer reaches dataListener; onDestroy
        // removes it.
        PrisTaskManager.getInstance().addListener(dataListener);
        setTitle(R.string.prefer_setting_activitiy_title);
        setContentView(R.layout.userhobby_list);

        // The header's right text view is reused as the submit button.
        TextView right = (TextView) findViewById(R.id.head_text_num);
        int padding = getResources()
                .getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        right.setPadding(padding, 0, padding, 0);
        right.setText(R.string.user_cancel_dialog_positive_btn_text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.head_text_num)
                {
                    // Marked before queuing so that a later finish() skips the unsaved-changes
                    // prompt.
                    submitted = true;
                   showLoading(getString(R.string.update_userinfo_wait_dialot_message));
                   requestId= PrisTaskManager.getInstance().queueBatchSync(candidates,
                            new ArrayList<String>(chosenSet));
                }

            }
        });

        listView = (ListView) findViewById(R.id.listview);
        // The dialog stays up until notifyLists or notifyListsError hides it.
        showLoadingDialog();
        PrisTaskManager.getInstance().requestHeadlineWords();
       
    }

    final void updateLists(List<String> candList, List<String> chosenList) {
        // If both arguments are null nothing changes; otherwise both lists are cleared and
        // refilled, and a null argument leaves that side empty.
        if ((candList != null) || (chosenList != null))
        {
            if (candidates != null)
                candidates.clear();
            if (chosen != null)
                chosen.clear();
            if (candList != null) {
                candidates.addAll(candList);
            }
            if (chosenList != null)
                chosen.addAll(chosenList);
            // A new adapter is built on every delivery, over the same two LinkedList instances
            // that the click callback mutates in place.
            adapter = new HobbyListAdapter(this, candidates, chosen);
            adapter.setOnHobbyClickListener(new HobbyClickListener()
            {

                @Override
                public void onHobbyClick(int pos, Boolean chooseAdd) {
                    // pos indexes candidates when adding and chosen when removing, and the word
                    // goes to the end of the other list. Example: candidates [a, b, c] with pos 1
                    // and add gives candidates [a, c], and chosen ends with b.
                    if (chooseAdd)
                    {
                        String str = candidates.remove(pos);
                        chosenSet.add(str);
                        chosen.add(str);
                    }
                    else
                    {
                        String str = chosen.remove(pos);
                        chosenSet.remove(str);
                        candidates.add(str);
                    }
                    modified = true;
                    // The lists were changed in place, so the adapter has to recompute its
                    // sections.
                    adapter.refreshSections();
                }
            });
            listView.setAdapter(adapter);
        }
    }

     

    private ResultHandler dataListener = new ResultHandler()
    {
        @Override
        public void notifyListsError(int requestCode, int errorCode, String topic) {
            ToastUtils.showToast(UserHobbyActivity.this,
                    R.string.user_prefer_data_get_error_toast_text);
            hideLoadingDialog();
        }

        @Override
        public void notifyLists(int requestCode, List<String> candidates,
                List<String> chosen) {
            updateLists(candidates, chosen);
            hideLoadingDialog();
        }

		@Override
		public void notifyFailedError(int requestCode, int errorCode, String topic) {
			// A failed submit clears submitted while modified stays true, so leaving afterwards
			// shows the confirm prompt again.
			if(requestCode == requestId){
				submitted = false;
				dismissLoading();
				ToastUtils.showToast(getApplicationContext(), R.string.setting_hobby_fail);
			}
		 
		}

		@Override
		public void notifyFailed(int requestCode) {
			// For the queued request the screen closes, and because submitted is true, finish()
			// sets RESULT_OK.
			if(requestCode == requestId){
				dismissLoading();
				ToastUtils.showToast(getApplicationContext(), R.string.setting_hobby_success);
				UserHobbyActivity.this.finish();
			}
		}
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataListener != null)
        {
            PrisTaskManager.getInstance().removeListener(dataListener);
            dataListener = null;
        }
        if (listView != null)
            listView.setAdapter(null);
        if (candidates != null) {
            candidates.clear();
            candidates = null;
        }
        if (chosen != null) {
            chosen.clear();
            chosen = null;
        }
    }

    @Override
    public void finish() {
        // Trace: with modified true and submitted false, the prompt appears and submitted becomes
        // true. Choosing the negative button calls finish() again, which now takes the else branch
        // and closes with RESULT_OK. With no moves, modified is false and the screen closes
        // without a result.
        if (modified && !submitted)
        {
            submitted = true;
            showConfirmDialog();
        }
        else
        {
        	if(submitted){
        		this.setResult(Activity.RESULT_OK,new Intent());
        	}
            super.finish();
        }
    }

    private void showConfirmDialog() {
        MessageDialog.showWithCallback(this,
                -1,
                R.string.main_shortcut_title, R.string.has_modify_hobby,
                R.string.user_cancel_dialog_positive_btn_text,
                R.string.menu_quit, new MessageDialogListener()
                {

                    @Override
                    public void onResult(int action, int requesetId,
                            boolean ischecked) {
                        // Positive submits in the same way as the header button and keeps the
                        // screen open until dataListener reports. Any other action besides
                        // negative leaves submitted true, so a later finish() closes with
                        // RESULT_OK.
                        if (action == DialogInterface.BUTTON_POSITIVE)
                        {
                            submitted = true;
                            showLoading(getString(R.string.update_userinfo_wait_dialot_message));
                            requestId = PrisTaskManager.getInstance().queueBatchSync(candidates,
                                    new ArrayList<String>(chosenSet));
                        }
                        else
                            if (action == DialogInterface.BUTTON_NEGATIVE)
                            {
                                UserHobbyActivity.this.finish();
                            }
                    }
                });
    }
}
