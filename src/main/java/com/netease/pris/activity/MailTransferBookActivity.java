/*
 * Shows the mail-transfer guide screen and colors its guide text in two parts using the current
 * skin. The text before the first occurrence of the part string gets the title color, and from
 * that occurrence to the end it gets the part-word color.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.netease.framework.BaseActivity;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class MailTransferBookActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MailTransferBookActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.mail_transfer_book);
        setContentView(R.layout.local_mail_content);

        TextView mTextView = (TextView) findViewById(R.id.textView_three_prompt);

        String sourceString = getString(R.string.three_step_mail_guide_content);
        String weixinName = getString(R.string.three_step_mail_guide_content_part);
        
        SpannableString htmlSpannable = new SpannableString(sourceString);
        
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(SkinManager.getInstance(MailTransferBookActivity.this).getSkinColor(R.color.mail_tab_content_title_color));
        // Both spans meet at the indexOf position. They are exclusive at each end, so text
        // inserted at a boundary takes neither color.
        htmlSpannable.setSpan(foregroundColorSpan, 0, sourceString.indexOf(weixinName), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(SkinManager.getInstance(MailTransferBookActivity.this).getSkinColor(R.color.mail_tab_content_three_step_part_word_color));
        htmlSpannable.setSpan(foregroundSpan, sourceString.indexOf(weixinName), sourceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        mTextView.setText(htmlSpannable);
    }
}
