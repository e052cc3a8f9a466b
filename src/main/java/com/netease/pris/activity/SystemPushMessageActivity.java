/*
 * Shows one push message received as the "extra_message" parcelable: its title, its update time
 * formatted with a pattern from string resources, its body as plain text or as HTML in a WebView,
 * and a detail button when it carries a link. The button opens that link with an ACTION_VIEW
 * intent and logs an event. onDestroy destroys the WebView and drops every view reference.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.image.WebViewSettings;
import com.netease.pris.stat.ActionTracker;

import java.util.Date;

public class SystemPushMessageActivity extends BaseActivity {
    PRISNotification.PrisMessage message = null;
    private TextView timeView = null;
    private TextView contentView = null;
    private WebView webView = null;
    private Button detailButton = null;
    private String timeFormat = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_push_message);
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and all references are dropped before the base class finishes
        // destruction.
        this.message = null;
        this.timeView = null;
        this.contentView = null;
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        this.detailButton = null;
        this.timeFormat = null;
        super.onDestroy();
    }

    private void initViews() {
        // The extra must be present, since message is used below without a null check.
        this.message = getIntent().getParcelableExtra("extra_message");
        this.timeFormat = this.getString(R.string.push_msg_time);
        this.timeView = (TextView) this.findViewById(R.id.text_time);
        this.contentView = (TextView) this.findViewById(R.id.text_content);
        this.webView = (WebView) this.findViewById(R.id.webview_content);
        // The JavaScript interfaces are removed and the user agent is extended before any content
        // is loaded.
        WebViewSettings.removeJsInterfaces(webView);
        WebViewSettings.appendUserAgent(webView);
        this.detailButton = (Button) this.findViewById(R.id.btn_detail);
        this.detailButton.setOnClickListener(this.clickListener);
        this.setTitle(this.message.getTitle());
        Date updatedDate = this.message.getUpdatedDate();
        // A null date hides the time view instead of leaving it empty.
        if (updatedDate != null) {
            this.timeView.setText(DateTimeUtils.formatDateWithPattern(updatedDate, timeFormat));
        } else {
            this.timeView.setVisibility(View.GONE);
        }
        // isText picks the TextView; any other content is loaded as HTML with a null base URL and
        // UTF-8 encoding.
        if (this.message.isText()) {
            this.contentView.setVisibility(View.VISIBLE);
            this.contentView.setText(this.message.getContent());

        } else {
            this.webView.setVisibility(View.VISIBLE);
            this.webView
                    .loadDataWithBaseURL(null, this.message.getContent(), "text/html", "UTF-8", null);
        }
        // The button is only made visible when the link is non-empty.
        if (!TextUtils.isEmpty(this.message.getHref())) {
            this.detailButton.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_detail:
                    // An unparsable link or one no app can handle throws here; the exception is
                    // printed, the screen stays open, and the event is logged only after the
                    // activity starts.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getHref()));
                        SystemPushMessageActivity.this.startActivity(intent);
                        ActionTracker.logEvent(getLogName(), 2033);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
            }
        }
    };

}
