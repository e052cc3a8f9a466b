package com.netease.pris.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.DataCategory;

/**
 * Asks for a group name (a new group, or a new name for an existing one). OK with a non-blank
 * name hands the trimmed name to the TextCallback; the callback dismisses the dialog.
 */
public class CreateGroupDialog extends Dialog implements View.OnClickListener {

    private TextCallback textCallback;
    private DataCategory category;
    private EditText editText;

    public CreateGroupDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_group);
        editText = (EditText) findViewById(R.id.create_group_edit);
        findViewById(R.id.create_group_ok).setOnClickListener(this);
        findViewById(R.id.create_group_cancel).setOnClickListener(this);
    }

    public void setTextCallback(TextCallback callback) {
        this.textCallback = callback;
    }

    /** The kind of items the group holds (books or subscriptions). */
    public void setCategory(DataCategory category) {
        this.category = category;
    }

    /** Fills in the current name when a group is renamed. */
    public void setGroupName(String name) {
        editText.setText(name);
        if (name != null) {
            editText.setSelection(name.length());
        }
    }

    @Override
    public void show() {
        super.show();
        editText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_group_ok) {
            String name = editText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (textCallback != null) {
                textCallback.onText(name);
            }
        } else {
            dismiss();
        }
    }
}
