/*
 * Handles replies to the social requests the fragment tracks in pendingCommentIds, dropping any
 * reply whose id it cannot remove. Comment lists and praise or delete results are pushed into the
 * page through pris.* javascript calls with URL-encoded payloads. Praise results keep
 * unusedCounter, commentType and updatePerfectStatus in step, and they clear commentRequested, the
 * lock ArticleWebViewClient sets before sending a praise or dispraise. Posting or deleting a
 * comment moves pageMode up or down by one, and a successful post requests the comment list again.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionRemarkInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.settings.AppPrefs;
import com.netease.util.UrlEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class CommentResultCallback extends SocialResponseHandler
{
    final ArticleContentFragment contentItem;
    CommentResultCallback(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    @Override
    public void onAllComments(int _request, String comments, String bb_ads)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(_request))) return;
        if (contentItem.webView != null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:pris.addLatestComments('");
            // The first argument is the literal string false here, while onStringsFlag passes its
            // flag. The comments are URL-encoded and wrapped in single quotes.
            sb.append("false");
            sb.append("', '");
            sb.append(UrlEncoder.encode(comments));
            sb.append("')");
            contentItem.webView.loadUrl(sb.toString());
        }
    }

    @Override
    public void onBestCommentsFailed(int _request, int _code, String _des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(_request))) return;
        DialogHelper.showError(contentItem.context, _code);
    }

    @Override
    public void onStringsFlag(int _request, boolean flag, String comments, String bbsAds)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(_request))) return;
        if (contentItem.webView != null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:pris.addLatestComments('");
            sb.append(flag);
            sb.append("','");
            sb.append(UrlEncoder.encode(comments));
            sb.append("')");
            contentItem.webView.loadUrl(sb.toString());
        }
    }

    @Override
    public void onCommentsLoadFailed(int request, boolean flag, int code, String des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        DialogHelper.showError(contentItem.context, code);
    }

    @Override
    public void onRemarkPrompt(int request, AppUserActionRemarkInfo _info, AppPromptInfo _prompt)
    {
        // A praise success clears the lock and adds one to unusedCounter (4 becomes 5). It sets
        // commentType to 1 and passes the new count to updatePerfectStatus; any prompt appears 1 s
        // later through ShowPromptRunnable.
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        contentItem.commentRequested = false;
        contentItem.unusedCounter++;
        contentItem.commentType = 1;
        contentItem.postContentState();
        contentItem.postArticlePraisedEvent();
        contentItem.updatePerfectStatus(1, contentItem.unusedCounter);
        if(_prompt!=null&&contentItem.handler!=null)
        	contentItem.handler.postDelayed(new ShowPromptRunnable(this, _prompt), 1000);
    }

    @Override
    public void onPraiseFailed(int request, int code, String des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // Praise failure clears the lock and shows the error with its message; the counters stay
        // unchanged.
        contentItem.commentRequested = false;
        DialogHelper.showErrorWithMessage(contentItem.context, code, des);
    }

    @Override
    public void onDispraised(int request, String type)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // A dispraise subtracts one from unusedCounter and sets commentType to 0, reversing
        // onRemarkPrompt.
        contentItem.commentRequested = false;
        contentItem.unusedCounter--;
        contentItem.commentType = 0;
        contentItem.updatePerfectStatus(0, contentItem.unusedCounter);
        contentItem.postContentState();
    }

    @Override
    public void onDispraiseFailed(int request, int code, String des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // Dispraise failure clears the lock and calls updatePerfectStatus with zeros before
        // showing the error.
        contentItem.commentRequested = false;
        contentItem.updatePerfectStatus(0, 0);
        DialogHelper.showErrorWithMessage(contentItem.context, code, des);
    }

    @Override
    public void onJson(int request, JSONObject obj)
    {
        // The JSON result is only consumed; removing the id keeps it from lingering in the pending
        // set.
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
    }

    @Override
    public void onUploadFailed(int request, int code, String des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        DialogHelper.showErrorWithMessage(contentItem.context, code, des);
    }

    @Override
    public void onStrings(int request, String id, String result)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // The page first gets the URL-encoded result and the quoted comment id. A prompt object in
        // the result is then shown as a toast, and malformed JSON only prints a stack trace after
        // the page was already updated.
        if (contentItem.webView != null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:pris.commentPraiseCallBack('");
            sb.append(UrlEncoder.encode(result));
            sb.append("',");
            sb.append(JSONObject.quote(id));
            sb.append(")");
            contentItem.webView.loadUrl(sb.toString());
        }
        if(!TextUtils.isEmpty(result))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("prompt"))
                {
                    AppPromptInfo promptInfo = new AppPromptInfo(jsonObject.optJSONObject("prompt"));
                    ToastUtils.showPromptToast(PrisApp.getInstance(), promptInfo);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onString(int request, String commentId)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        if (contentItem.webView != null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("javascript:pris.commentDeleteCallBack('");
            // The page is told the deletion succeeded, with a fixed resCode of 0.
            sb.append(UrlEncoder.encode("{\"resCode\":0}"));
            sb.append("',");
            sb.append(JSONObject.quote(commentId));
            sb.append(")");
            contentItem.webView.loadUrl(sb.toString());
        }
        // pageMode drops by one and is clamped at zero: 1 becomes 0, and 0 would become -1 and is
        // reset to 0.
        contentItem.pageMode -= 1;
        if(contentItem.pageMode<=0)
        {
            contentItem.pageMode = 0;
        }
        contentItem.postContentState();
    }

    @Override
    public void onCommentDeleteFailed(int request, int code, String des)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        DialogHelper.showErrorWithMessage(contentItem.context, code, des);
    }

    @Override
    public void onCommentPrompt(int request, AppUserCommentInfo info,
            AppPromptInfo promptInfo, boolean isEdit)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // A prompt replaces the usual toast and is shown 500 ms later. Without a prompt, isEdit
        // picks the reply toast or the comment toast.
        if (promptInfo != null)
        {
            if (contentItem.handler != null)
            {
                contentItem.handler.postDelayed(new ShowCommentPromptRunnable(this, promptInfo), 500);
            }
        }
        else
        {
            if (isEdit)
            {
                ToastUtils.showBottomToast(contentItem.context, R.string.article_reply_ok_toast, Toast.LENGTH_SHORT);
            }
            else
            {
                ToastUtils.showBottomToast(contentItem.context, R.string.article_comment_ok_toast, Toast.LENGTH_SHORT);
            }
        }

        // The comment list is requested again for the current item, and the new id joins
        // pendingCommentIds so this callback accepts the reply.
        if (contentItem.item != null)
        {
            int _request = SocialTaskManager.getAllCommentsRequest(0, contentItem.item.getEntryId(), 0);
            contentItem.pendingCommentIds.add(_request);
        }
        // pageMode grows by one and the saved failed comment is cleared, matching
        // notifyCommentsUpdated.
        contentItem.pageMode += 1;
        contentItem.postContentState();
        AppPrefs.setCommentFailSave(null);
    }

    @Override
    public void onCommentPostFailed(int request, int code, String des,
            boolean isSubmitPerfectInfo)
    {
        if(!contentItem.pendingCommentIds.remove(Integer.valueOf(request))) return;
        // Post failure shows the error only; the saved failed comment is kept.
        DialogHelper.showErrorWithMessage(contentItem.context, code, des);
    }

}
