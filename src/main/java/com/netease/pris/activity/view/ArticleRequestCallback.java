/*
 * Applies the results of article, feed, subscribe and download tasks to an ArticleContentFragment
 * and its web view. Each handler first removes its request id from the fragment's pendingIds and
 * returns if the id was not there, so only requests the fragment queued are acted on and each
 * reply is used once. The main article result fills item, subscribe and article before calling
 * loadArticle. The update result refreshes counters, links and related content and then posts the
 * content state. The other handlers report subscribe, download, gift and comment outcomes through
 * toasts, dialogs and pris.updateStatus calls into the page.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;
import android.widget.Toast;

import com.netease.Log.Logger;
import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FavoriteState;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.UpdatedElement;
import com.netease.pris.atom.data.NewComments;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.FeedResponse;
import com.netease.settings.AppPrefs;
import com.netease.service.task.ServiceFacade;

import org.json.JSONObject;

class ArticleRequestCallback extends ResultHandler
{
    final ArticleContentFragment contentItem;
    ArticleRequestCallback(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    @Override
    public void notifyTaskResponse(int request, FeedResponse response)
    {
        // Removal doubles as the ownership check: remove returns false for an id this fragment
        // never queued or has already handled.
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // The first entry replaces item; a null or empty response leaves the previous item in
        // place for the steps below.
        if (response != null && response.entries != null && response.entries.size() > 0)
        {
            contentItem.item = response.entries.get(0);
        }

        // Subscribe and article fields are filled from the entry only when there is no subscribe
        // or the subscribe comes from a flow. Title and content are set only when empty, so values
        // already on the article are kept.
        if ((contentItem.subscribe == null || contentItem.subscribe.isFromFlow())
            && response != null && response.entries != null && response.entries.size() > 0)
        {
            AtomEntry entry = response.entries.getFirst();
            // A null first entry returns here, skipping the update time, the ad request and
            // loadArticle.
            if (entry == null)
                return;
            if (contentItem.subscribe == null)
            {
                contentItem.subscribe = new Subscribe(
                    entry.getSourceId(), entry.getSourceTitle());
            }
            if (TextUtils.isEmpty(contentItem.article.getTitle()))
            {
                contentItem.article.setTitle(entry.getTitleText());
            }
            if (TextUtils.isEmpty(contentItem.article.getContent()))
            {
                contentItem.article.setContent(entry.getSummary());
            }
        }
        // An update time of zero or less counts as unset and is taken from the item's updated
        // element in milliseconds.
        if (contentItem.article != null && contentItem.article.getUpdateTime() <= 0)
        {
            UpdatedElement updated = contentItem.item.getUpdated();
            if (updated != null)
            {
                contentItem.article.setUpdateTime(updated.getUpdatedMillis());
            }
        }

        // Subscribe ads are requested only for a subscribe that is not in favorite status.
        if (contentItem.subscribe != null && !contentItem.subscribe.isFavoriteStatus())
        {
            AdProvider.getSubscribeAdItem(contentItem.subscribe, 35);
        }
        // loadArticle comes last so it receives the item, subscribe and article fields set above.
        contentItem.loadArticle(contentItem.item, contentItem.article);
    }

    @Override
    public void notifyTaskError(int request, int code, String des)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // On failure item is cleared and the tips page replaces the content.
        contentItem.item = null;
        contentItem.showTipsPage(contentItem.webView);
        Logger.error("ArticleContentItem", "onArticle_Error errorCode="+code+",des="+des);
    }

    @Override
    public void notifyTaskUpdate(int request, FeedResponse response)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // Only a non-null first entry is applied; it refreshes the assessment, counters and
        // favorite state on the current item and article.
        if (response != null && response.entries != null
            && response.entries.getFirst() != null)
        {
            AtomEntry entry = response.entries.getFirst();
            contentItem.item.setAssessEntry(entry.getAssessEntry());
            // The new-comment link is copied only if the item lacks one, so repeated updates do
            // not add it twice.
            if (entry.getLinkByType(LinkType.ECommentNew) != null
                && contentItem.item.getLinkByType(LinkType.ECommentNew) == null)
            {
                contentItem.item.addLink(entry.getLinkByType(LinkType.ECommentNew));
            }
            contentItem.unusedCounter = entry.getBumpTimes();
            contentItem.commentType = entry.getBumpStatus();
            // isLoadedFlag is true when the entry has a bump href, and it decides below whether
            // updatePerfectStatus runs.
            contentItem.isLoadedFlag = !TextUtils.isEmpty(entry.getBumpHref());
            // editMode mirrors the favorite state here; notifyArticle later sets it true and
            // notifyArticleUpdate sets it false.
            contentItem.editMode = (FavoriteState.EFavorited == entry.getFavoriteState());
            contentItem.article.setAccessCount(entry.getAssessTotal());
            contentItem.article.setBumpCount(entry.getBumpTimes());
            // Related entries and related web items are passed only when hasRelative is set; the
            // sweb items and best comments are passed either way.
            if (contentItem.hasRelative)
            {
                contentItem.showRelatedArticles(entry.getRelatedEntries(), entry.getRelatedWeb(), entry.getRelatedSweb(), entry.getBestComments());
            }
            else
            {
                contentItem.showRelatedArticles(null, null, entry.getRelatedSweb(), entry.getBestComments());
            }
            String commentsAllLink = entry.getLinkHref(LinkType.ECommentNew);
            // pageMode becomes the assess total when there is no new-comment link and the G times
            // otherwise. For example, an empty link with 12 assessments gives 12. Comment posts
            // later add 1 and deletions subtract 1.
            contentItem.pageMode = TextUtils.isEmpty(commentsAllLink)?entry.getAssessTotal():entry.getGTimes();
            contentItem.postContentState();
            // The external ad load receives canShowContent() evaluated after the content state has
            // been posted.
            contentItem.loadExternalAd(contentItem.canShowContent());
            if (contentItem.isLoadedFlag)
            {
                contentItem.updatePerfectStatus(entry.getBumpStatus(), contentItem.unusedCounter);
            }
        }
    }

    @Override
    public void notifyFeedDetail(int request, FeedResponse response)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // A non-empty response shows either the book toast or the generic added toast. It then
        // marks the first entry's id with status 1 in the page, and JSONObject.quote turns the id
        // into a quoted, escaped JavaScript string.
        if (response != null && response.entries.size() > 0)
        {
            AtomEntry entry = response.entries.getFirst();
            ToastUtils.showBottomToast(contentItem.context, entry.isBookLike() ? 
                R.string.mall_add_ok_book : R.string.mall_add_ok, Toast.LENGTH_SHORT);
            if (contentItem.webView != null)
            {
                contentItem.webView.loadUrl("javascript:pris.updateStatus("+JSONObject.quote(entry.getEntryId())+", 1)");
            }
        }
    }

    @Override
    public void notifyFeedDetailError(int request, int code, String des)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // Feed detail errors show the standard error dialog for the code; des is not displayed.
        DialogHelper.showError(contentItem.context, code);
    }

    @Override
    public void notifyState(int request, Object obj)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // A state result hides the progress view and shows a fixed toast; the object itself is not
        // read.
        contentItem.hideProgress();
        ToastUtils.showToast(contentItem.context, R.string.str_error_have_get_gift);
    }

    @Override
    public void notifyStateError(int request, int code, Object obj)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        contentItem.hideProgress();
        // Code 688 has its own toast; every other code shows the generic exception toast.
        switch (code)
        {
            case 688:
                ToastUtils.showToast(contentItem.context, R.string.str_error_have_out_of_gift_tip);
                break;
            default:
                ToastUtils.showToast(contentItem.context, R.string.str_error_have_exception);
                break;
        }
    }

    @Override
    public void notifyData(int request, Object obj)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // The download dialog is dismissed first. Only a String result is treated as a source id
        // and marked with status 1 in the page.
        contentItem.dismissDownloadDialog();
        String sourceId = null;
        if (obj != null && obj instanceof String)
        {
            sourceId = (String)obj;
            if (contentItem.webView != null)
            {
                contentItem.webView.loadUrl("javascript:pris.updateStatus("+JSONObject.quote(sourceId)+", 1)");
            }
        }
    }

    @Override
    public void notifyDataError(int request, int code, Object obj)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        contentItem.dismissDownloadDialog();
        ToastUtils.showToast(contentItem.context, R.string.main_book_download_fail);
    }

    @Override
	public void notifyArticle(int request, FeedResponse response)
    {
        // Unlike the other handlers, this one checks with contains and removes the id only inside
        // the two branches below. A response with neither entries nor errors therefore leaves the
        // id pending.
        if(contentItem.pendingIds.contains(request))
        {
            if(response!=null)
            {
                if(response.entries.size() > 0)
                {
                	// Guests get the rating prompt for every non-empty result.
                	if (ServiceFacade.getInstance().isGuest()) 
                	{
    					contentItem.showRatingPrompt();
    				}
                	
                	// The notice event is posted only when this removal actually takes the id out.
                	if(contentItem.pendingIds.remove(Integer.valueOf(request)))
                	{
                		contentItem.postNoticeEvent();
                	}
                    // When the first entry matches the current item, editMode turns on and the
                    // content state is posted again.
                    if(contentItem.item!=null&&contentItem.item.getEntryId().equals(response.entries.getFirst().getEntryId()))
                    {
                        contentItem.editMode = true;
                    	contentItem.postContentState();
                    }
                }
                else if(response.errors.size()>0)
                {
                    // An error-only response removes the id and shows the first error's
                    // description.
                    if(contentItem.pendingIds.remove(Integer.valueOf(request)))
                    {
                        ToastUtils.showBottomTextToast(contentItem.context, response.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    @Override
	public void notifyArticleError(int request, int code, String des)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        DialogHelper.showError(contentItem.context, code);
    }

    @Override
	public void notifyArticleUpdate(int request, FeedResponse response)
    {
        // Counterpart of notifyArticle: a matching ok result turns editMode off, and an error-only
        // response shows its first description.
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        if (response != null)
        {
            if(response.okResults.size() > 0)
            {
                if(contentItem.item!=null&&contentItem.item.getEntryId().equals(response.okResults.getFirst().getId()))
                {
                    contentItem.editMode = false;
                    contentItem.postContentState();
                }
            }
            else if(response.errors.size()>0)
            {
                ToastUtils.showBottomTextToast(contentItem.context, response.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
	public void notifyArticleUpdateError(int request, int code, String des)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        DialogHelper.showError(contentItem.context, code);
    }

    @Override
	public void notifyCommentsUpdated(int request, NewComments comments)
    {
        // A posted comment raises pageMode by one, reposts the content state and clears the saved
        // failed comment.
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        ToastUtils.showToast(contentItem.context, R.string.article_gentie_ok_toast);
        contentItem.pageMode += 1;
        contentItem.postContentState();
        AppPrefs.setCommentFailSave(null);
    }

    @Override
	public void notifyCommentsUpdatedError(int request, int code, String des)
    {
        if(!contentItem.pendingIds.remove(Integer.valueOf(request))) return;
        // On failure only a toast is shown; the saved failed comment is left as it was.
        ToastUtils.showToast(contentItem.context, R.string.article_gentie_fail_toast);
    }

}
