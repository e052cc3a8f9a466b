/*
 * Shares content with a set of friends by private message. startForText and startSocialShare open
 * the friend picker. startForFriends, given the chosen friends, opens this screen with the text,
 * article, source and origin tag as extras. The screen shows the shared item's title and an
 * editable note prefilled with the text. On send it issues one private message request per friend,
 * then closes without waiting for replies.
 */
package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.social.data.PrivateMessageInfo;

import java.util.ArrayList;

/**
 * Shares a text, article, book or source with friends in private messages: first the friends are
 * picked (GuysPickActivity), then this screen takes a note and sends one message to each.
 */
public class SocialShareActivity extends BaseActivity {

    private ArrayList<AppUserFriends> friends;
    private Article article;
    private Subscribe subscribe;
    private String from;
    private EditText input;

    public static void startForText(Context context, String text, Article article, Subscribe subscribe, String from) {
        GuysPickActivity.startPrivatePick(context, text, article, subscribe, from);
    }

    /**
     * Behaves exactly like startForText.
     */
    public static void startSocialShare(Context context, String text, Article article, Subscribe subscribe,
            String from) {
        startForText(context, text, article, subscribe, from);
    }

    public static void startForFriends(Context context, ArrayList<AppUserFriends> friends, String text,
            Article article, Subscribe subscribe, String from) {
        Intent intent = new Intent(context, SocialShareActivity.class);
        // These extra keys are read back in onCreate and must stay the same in both places.
        intent.putParcelableArrayListExtra("friends", friends);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        friends = intent.getParcelableArrayListExtra("friends");
        article = intent.getParcelableExtra("extra_article");
        subscribe = intent.getParcelableExtra("extra_subscribe");
        from = intent.getStringExtra("extra_from");
        // With no friends there is no one to send to, so the screen closes before building any
        // views.
        if (friends == null || friends.isEmpty()) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // The title prefers the article over the source; with neither, the title view stays empty.
        String shared = article != null ? article.getTitle() : subscribe != null ? subscribe.getTitle() : null;
        if (shared != null) {
            title.setText(shared);
        }
        root.addView(title);
        input = new EditText(this);
        String text = intent.getStringExtra("extra_text");
        if (text != null) {
            input.setText(text);
        }
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button send = new Button(this);
        send.setText(R.string.send_message);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    private void send() {
        String content = input.getText().toString().trim();
        // Sending needs a non-empty note or an attached article or source. For example, an empty
        // note with an article still sends the article to each friend.
        if (TextUtils.isEmpty(content) && article == null && subscribe == null) {
            return;
        }
        for (AppUserFriends friend : friends) {
            // A new PrivateMessageInfo is built for each friend rather than shared. The trimmed
            // note goes both inside it and as a separate argument.
            PrivateMessageInfo info = new PrivateMessageInfo(content, article, subscribe);
            SocialTaskManager.sendPrivateMessageRequest(friend.getUserId(), info, false, content, from);
        }
        // The toast and finish come right after the requests are queued. No reply is awaited, so a
        // failed send is not reported here.
        ToastUtils.showToast(this, R.string.send_message);
        finish();
    }
}
