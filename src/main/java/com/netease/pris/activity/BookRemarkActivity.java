/*
 * Lets the user write or edit the note on a passage and hands the result back to the caller.
 * startForResult packs the passage, any existing note and the share permission into the intent;
 * onCreate fills the screen from them; onClick and the back key each set the result before the
 * screen closes.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;

/**
 * Edits the note on text selected in the reader. OK returns RESULT_OK with the note and whether to
 * share it; the reader stores it with the highlight. Back returns RESULT_CANCELED.
 */
public class BookRemarkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys shared with the caller, which reads EXTRA_SELECTED_TEXT, EXTRA_REMARK_TEXT and
     * EXTRA_SHARE from the result data.
     */
    public static final String EXTRA_SELECTED_TEXT = "extra_selected_text";
    public static final String EXTRA_REMARK_TEXT = "extra_remark_text";
    public static final String EXTRA_CAN_SHARE = "extra_can_share";
    public static final String EXTRA_SHARE = "extra_share";

    private EditText editText;
    private CheckBox shareCheck;

    /**
     * The caller receives the result in onActivityResult under requestCode; a null remark opens
     * with an empty box.
     */
    public static void startForResult(Activity activity, String selectedText, String remark,
            boolean canShare, int requestCode) {
        Intent intent = new Intent(activity, BookRemarkActivity.class);
        intent.putExtra(EXTRA_SELECTED_TEXT, selectedText);
        intent.putExtra(EXTRA_REMARK_TEXT, remark);
        intent.putExtra(EXTRA_CAN_SHARE, canShare);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.write_comment_activity);
        editText = (EditText) findViewById(R.id.write_comment_edit);
        shareCheck = (CheckBox) findViewById(R.id.write_comment_share);
        findViewById(R.id.write_comment_send).setOnClickListener(this);
        findViewById(R.id.write_comment_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        TextView quote = (TextView) findViewById(R.id.write_comment_quote);
        quote.setText(intent.getStringExtra(EXTRA_SELECTED_TEXT));
        // The quote view is made visible here, so the passage is shown even when the layout hides
        // it by default.
        quote.setVisibility(View.VISIBLE);
        String remark = intent.getStringExtra(EXTRA_REMARK_TEXT);
        // A null remark leaves the box empty; an existing one is loaded for editing.
        if (remark != null) {
            editText.setText(remark);
            // Puts the cursor after the last character, so typing continues the old note; for
            // "abc" the selection index is 3.
            editText.setSelection(remark.length());
        }
        // With no EXTRA_CAN_SHARE extra the default is false and the checkbox is removed from the
        // layout.
        shareCheck.setVisibility(intent.getBooleanExtra(EXTRA_CAN_SHARE, false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.write_comment_send) {
            Intent data = new Intent();
            // The passage is echoed back so the caller can tell which selection the note belongs
            // to.
            data.putExtra(EXTRA_SELECTED_TEXT, getIntent().getStringExtra(EXTRA_SELECTED_TEXT));
            // Leading and trailing spaces are dropped; a note of only spaces comes back as an
            // empty string, not null.
            data.putExtra(EXTRA_REMARK_TEXT, editText.getText().toString().trim());
            // A hidden checkbox never reports sharing, even if its checked state was left on, so
            // share is true only when sharing was allowed and ticked.
            data.putExtra(EXTRA_SHARE, shareCheck.getVisibility() == View.VISIBLE && shareCheck.isChecked());
            setResult(RESULT_OK, data);
        } else {
            // Any other clicked view, here the cancel control, gives RESULT_CANCELED with no data.
            setResult(RESULT_CANCELED);
        }
        // Both branches finish, so the result set just above is what the caller receives.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result is set before the base class handles the key, so it is already in place
            // when back closes the screen; other keys pass through untouched.
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }
}
