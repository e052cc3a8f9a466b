/*
 * Intercepts every navigation the article page attempts and treats URLs starting with "web:"
 * prefixes as commands from the page's script; anything unmatched goes to
 * PrisApp.handleWebCommand. Each branch parses the text after its prefix and then calls into the
 * fragment, starts an activity, or queues a task. Queued task ids go into pendingIds or
 * pendingCommentIds so that ArticleRequestCallback or CommentResultCallback will accept the
 * replies. Answers reach the page as javascript: URLs, loaded directly or through runnables posted
 * to the fragment's handler. onPageFinished restores scrolling, requests best comments and asks
 * the page for image positions, which starts the image-loading exchange.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.Log.Logger;
import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.b.subscribe.ToastUtils;
import com.netease.image.video.ActivityMovieView;
import com.netease.net.cache.CacheManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.PrisTaskManager;
import com.netease.imageex.ImageViewScanActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.EntryStatusElement;
import com.netease.pris.atom.ImageCategoryElement;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.service.task.ServiceFacade;
import com.netease.util.UrlDecoder;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ArticleWebViewClient extends WebViewClient
{
    /**
     * Every branch reads or writes this fragment's fields (handler, webView, item, article,
     * subscribe and the pending id sets).
     */
    final ArticleContentFragment contentItem;

    ArticleWebViewClient(ArticleContentFragment _content)
    {
        contentItem = _content;
    }

    /**
     * Every return path yields true, so the WebView never loads these URLs itself. A URL is
     * swallowed even when handleWebCommand declines it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Image attribute request: when getNetworkCode returns 0 or text mode is on, pendingFlag
        // is cleared and the attribute text goes to an ImageDownloadRunnable 30 ms later.
        // Otherwise pendingFlag is set, which makes the later sendImagesPosition message and
        // ScrollChangedListener load the images instead.
        if(url.startsWith("web:getImagesAttribute;"))
        {
            if(DeviceUtils.getNetworkCode(contentItem.context)==0 || PRISActivitySetting.isTextMode(contentItem.context))
            {
                contentItem.pendingFlag = false;
                if (contentItem.handler != null)
                {
                    String imagesAttribute = url.substring("web:getImagesAttribute;".length());
                    contentItem.handler.postDelayed(new ImageDownloadRunnable(this, imagesAttribute), 30);
                }
            }
            else contentItem.pendingFlag = true;
        }
        else if(url.startsWith("web:sendImagesPosition;"))
        {
            // Positions are parsed before the flag check, so they are handled even when no batch
            // load follows. With pendingFlag set, ImageLoadRunnable runs 30 ms later on the
            // fragment's handler.
            contentItem.parseImagePositions(url.substring("web:sendImagesPosition;".length()));
            if(contentItem.pendingFlag && contentItem.handler != null)
            {
                contentItem.handler.postDelayed(new ImageLoadRunnable(this), 30);
            }
        }
        else if(url.startsWith("web:getimageclick;"))
        {
            // Image taps are ignored unless the current item carries image categories.
            if (contentItem.item != null && contentItem.item.hasImageCategories())
            {
                String imageAttrs = url.substring("web:getimageclick;".length());
                Map<String, String> attrs = DensityUtil.parseParams(imageAttrs);
                int position = 0;
                int positionSeq = DensityUtil.parseInt(attrs.get("seq"));
                ArrayList<String> linkUrls = new ArrayList<String>();
                ArrayList<String> titles = new ArrayList<String>();
                ImageCategoryElement[] images = contentItem.item.getImageCategoryArray();
                for (int i = 0; i < images.length; i++)
                {
                    if (images[i].getSeq() == positionSeq)
                    {
                        position = i;
                    }
                    String mainUrl = images[i].getDecodedLink();
                    if (TextUtils.isEmpty(mainUrl))
                        continue;
                    linkUrls.add(mainUrl);
                    titles.add(images[i].getExifText());
                }
                if (position >= titles.size())
                {
                    position = titles.size() - 1;
                }
                // The viewer is started with the article, its subscribe, the seq value sent by the
                // page and the fragment's staticName.
                ImageViewScanActivity.startFromArticle(contentItem.context, contentItem.article, contentItem.subscribe, positionSeq, contentItem.staticName);
            }
        }
        else if (url.startsWith("web:updateAdcontent"))
        {
            String data = null;
            int pos = "web:updateAdcontent;".length();
            // The search starts where the prefix ends, and a -1 result selects the no-marker case.
            if (-1 == (pos = url.indexOf("sourceids=", pos)))
                data = url.substring("web:updateAdcontent;".length());
            else
                data = url.substring(
                    (pos + "sourceids=".length()));
            data = UrlDecoder.decode(data);
            String userId = ServiceFacade.getInstance().getUserName();
            JSONArray jsObject = new JSONArray();
            try
            {
                JSONArray ids = new JSONArray(data);
                for (int i = 0; i < ids.length(); ++i)
                {
                    JSONObject obj = (JSONObject) ids.get(i);
                    String id = obj.getString("");
                    String type = obj.getString("type");
                    JSONObject jobj = new JSONObject();
                    // A source id is reported with status 1 only if DataCenter holds it as a
                    // subscribe; unknown ids are left out of the reply entirely.
                    if (type.equals("source"))
                    {
                        if (DataCenter.isIGroupableIdExist(id, DataCategory.Subscribe))
                        {
                            jobj.put("", id);
                            jobj.put("status", 1);
                            jsObject.put(jobj);
                        }

                    }
                    else if (type.equals("book"))
                    {
                        // A known book gets status 2 when BookDao reports it incomplete for the
                        // current user, and 1 otherwise. Types other than source and book are
                        // skipped.
                        if (DataCenter.isIGroupableIdExist(id, DataCategory.Book))
                        {

                            jobj.put("", id);
                            if (BookDao.isBookIncomplete(contentItem.context, userId, id))
                            {
                                jobj.put("status", 2);
                            }
                            else
                            {
                                jobj.put("status", 1);
                            }
                            jsObject.put(jobj);
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                // A malformed payload stops the loop, but any entries gathered before the failure
                // are still sent below.
                e.printStackTrace();
            }
            final String source = jsObject.toString();
            // The reply goes through AdContentUpdateRunnable 100 ms later; with no handler the
            // page gets no reply.
            if (contentItem.handler != null)
                contentItem.handler.postDelayed(new AdContentUpdateRunnable(this, source), 100);
        }
        else if (url.startsWith("web:canceldownloadimg;"))
        {
            // Cancel request: the text after the prefix is URL-decoded and parsed as JSON. An
            // empty id returns at once without replying to the page.
            String act = url.substring("web:canceldownloadimg;".length());
            try
            {
                JSONObject actObj = new JSONObject(URLDecoder.decode(act));
                final String id = actObj.optString("");
                if (TextUtils.isEmpty(id))
                    return true;
                if (contentItem.asyncTasks != null)
                {
                    // The loop walks a copy so that removing the matched task from asyncTasks does
                    // not disturb the iteration. Only the first task with that elementId is
                    // stopped, through both cancel(true) and cancelRequests.
                    LinkedList<ImageLoadTask> tmpTasks = new LinkedList<ImageLoadTask>(contentItem.asyncTasks);
                    for (ImageLoadTask task : tmpTasks)
                    {
                        if (id.equals(task.elementId))
                        {
                            task.cancel(true);
                            task.cancelRequests();
                            contentItem.asyncTasks.remove(task);
                            break;
                        }
                    }
                }
                Object rawId = actObj.opt("");
                StringBuilder builder = new StringBuilder();
                builder.append("javascript:cancalDownloadImg(");
                // The id is echoed back in the JSON type it arrived in. A numeric id such as 7 is
                // written bare, giving cancalDownloadImg(7), while a string id is quoted and
                // escaped. Any exception in this branch is swallowed and no reply is sent.
                builder.append(rawId instanceof Number
                    ? JSONObject.numberToString((Number) rawId)
                    : JSONObject.quote(id));
                builder.append(")");
                view.loadUrl(builder.toString());
            }
            catch (Exception e)
            {
            }
        }
        else if (url.startsWith("web:getvideoclick;"))
        {
            String video = url.substring("web:getvideoclick;".length());
            // If a file named by the encoded video string exists under the active cache root, the
            // video plays from that file; otherwise the player gets the string as sent. Event 739
            // is logged either way.
            File videoFile = new File(CacheManager.getActiveRootDir()
                + AuthEncoder.encode(video) + "");
            if (videoFile.exists())
            {
                ActivityMovieView.start(contentItem.context,
                    Uri.fromFile(videoFile).toString());
            }
            else
            {
                ActivityMovieView.start(contentItem.context, video);
            }
            ActionTracker.logEvent(contentItem.staticName, 739);
        }
        else if (url.startsWith("web:getbookpreview"))
        {
            // The substring length assumes the exact prefix "web:getbookpreview;data=". The
            // decoded value becomes the id used to look up the user's stored record, which is
            // opened in SubsInfoActivity.
            String para = url.substring("web:getbookpreview;data=".length());
            para = URLDecoder.decode(para);
            Subscribe sub = new Subscribe(para, null, 8);

            Subscribe local = SubscribeDbManager.findSubscribe(contentItem.context,
                ServiceFacade.getInstance().getUserName(), sub);
            SubsInfoActivity.start(contentItem.context, local);
        }
        else if (url.startsWith("web:getsourcepreview"))
        {
            try
            {
                // Source preview: the decoded JSON supplies the id, name, first entry-status style
                // code and alternate link of a Subscribe, which opens in SubsSourceActivity. Parse
                // errors only print a stack trace.
                String action = url.substring("web:getsourcepreview;data=".length());
                action = URLDecoder.decode(action);

                JSONObject obj = new JSONObject(action);
                Subscribe sub = new Subscribe(obj.optString(""), obj.optString("name"));
                sub.setEntryState(EntryStatusElement.getFirstStyleCode(obj.optString("entry_status")));
                sub.setLink_Alernate(obj.optString("url"));
                SubsSourceActivity.open(contentItem.context, sub);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if (url.startsWith("web:getsourcesubscriptionclick")
            || url.startsWith("web:getsourcereadclick"))
        {
            // Source read and subscription clicks share this branch. The id is read from one
            // character past the prefix, and only a read click looks up the user's stored record.
            Subscribe local = null;
            String subId = null;
            boolean reading = false;
            if (url.startsWith("web:getsourcereadclick"))
            {
                subId = ArticleContentFragment.extractSourceId(url, "web:getsourcereadclick"
                    .length() + 1);
                reading = true;
            }
            else
            {
                subId = ArticleContentFragment.extractSourceId(url, "web:getsourcesubscriptionclick"
                    .length() + 1);
            }
            Subscribe sub = new Subscribe(subId);
            if (reading)
            {
                local = SubscribeDbManager.findSubscribe(contentItem.context,
                    ServiceFacade.getInstance().getUserName(), sub);
            }

            // A read click opens the source directly only when the stored record exists, is
            // subscribed and has an alternate link. Every other case, including all subscription
            // clicks, logs the add and queues a subscribe task; its id goes into pendingIds so
            // ArticleRequestCallback handles the result.
            if (reading && local != null && local.isSubscribed()
                && local.getLink_Alernate() != null)
            {
                BookShelfHelper.openSubscribe(contentItem.context, local);
                SubscribeNavigator.clearToMainGrid();
                EventTracker.trackArdButtomSourceClick();
            }
            else
            {
                ActionTracker.logEvent(4112, sub.getId(), contentItem.article.getId());
                EventTracker.trackArdButtomSourceAdd();
                int result = PrisTaskManager.getInstance().queueSubscribeWithFlag(
                    sub, 10);
                contentItem.pendingIds.add(result);
            }
        }
        else if (url.startsWith("web:getbooksubscriptionclick")
            || url.startsWith("web:getbookreadclick"))
        {
            boolean openBook = false;
            String bookId = null;
            // Book clicks follow the source pattern, with one extra check for read clicks.
            if (url.startsWith("web:getbookreadclick"))
            {
                openBook = true;
                bookId = ArticleContentFragment.extractSourceId(url, "web:getbookreadclick".length()
                    + 1);
            }
            else
            {
                bookId = ArticleContentFragment.extractSourceId(url,
                    "web:getbooksubscriptionclick".length() + 1);
            }
            Subscribe sub = new Subscribe(bookId, 8);

            Subscribe local = null;
            if (openBook)
            {
                local = SubscribeDbManager.findSubscribe(contentItem.context,
                    ServiceFacade.getInstance().getUserName(), sub);
                // A stored book whose getBookStatusAndCheckBookFile result is not 1 opens its info
                // page and returns before the subscribe check.
                if (local != null
                    && local.getBookStatusAndCheckBookFile() != 1)
                {
                    SubsInfoActivity.start(contentItem.context, local);

                    return true;
                }
            }

            // A subscribed stored book opens in the reader; otherwise the book is queued for
            // subscription exactly as in the source branch.
            if (openBook && local != null && local.isSubscribed())
            {
                BookShelfHelper.openBook(contentItem.context, local);
                SubscribeNavigator.clearToMainGrid();
                EventTracker.trackArdButtomSourceClick();
            }
            else
            {
                ActionTracker.logEvent(4112, sub.getId(), contentItem.article.getId());
                EventTracker.trackArdButtomSourceAdd();
                int result = PrisTaskManager.getInstance().queueSubscribeWithFlag(
                    sub, 10);
                contentItem.pendingIds.add(result);
            }
        }
        else if (url.startsWith("web:getbookdownloadclick"))
        {
            // The book id is kept in extraText. DownloadCancelListener uses it to cancel the
            // download, and OfflineProgressListener uses it to pick out this book's progress
            // reports.
            String subId = ArticleContentFragment.extractSourceId(url, "web:getbookdownloadclick"
                .length() + 1);
            contentItem.extraText = subId;
            Subscribe local = SubscribeDbManager.findBookByUid(contentItem.context,
                ServiceFacade.getInstance().getUserName(), subId);

            if (local != null)
            {
                // Status 8 queues an update task tracked in pendingIds and shows the download
                // dialog, which notifyData or notifyDataError later dismisses. Any other status
                // opens the info page, and an unknown book does nothing.
                if (local.getBookStatusAndCheckBookFile() == 8)
                {
                    int request = PrisTaskManager.getInstance()
                        .queueSubscribeUpdate(local);
                    contentItem.pendingIds.add(request);
                    contentItem.showDownloadDialog();
                }
                else
                {
                    SubsInfoActivity.start(contentItem.context, local);
                }
            }
        }
        else if (url.startsWith("web:getrewardonclick"))
        {
            // Reward link: everything after the first "url=" becomes browserUrl. Guests are sent
            // to login for a result; signed-in users have the link opened at once.
            int startIndex = url.indexOf("url=");
            contentItem.browserUrl = url.substring(startIndex + "url=".length());
            if (ServiceFacade.getInstance().isGuest())
            {
                LoginCollectionActivity.startFromFragmentForResult(contentItem, 0, 512);
            }
            else
            {
                contentItem.openBrowserUrl();
            }
        }
        else if (url.startsWith("web:getarticlesourceclick;"))
        {
            contentItem.openAlternate();
        }
        else if (url.startsWith("web:getrelatedarticle;"))
        {
            // Related article: an id the fragment cannot resolve is ignored. A resolved id opens a
            // new article activity and logs the click against the current article.
            String articleId = url.substring("web:getrelatedarticle;".length());
            Article newArticle = contentItem.findArticleById(articleId);
            if (newArticle != null)
            {
                ArticleContentActivity.start((Activity)contentItem.context, newArticle);
                ActionTracker.logEvent(4113, newArticle.getId(), contentItem.article.getId());
                EventTracker.trackArdInRelateClick();
            }
        }
        else if (url.startsWith("web:reload"))
        {
            // Reload: when offline, only a toast is shown. When online with an article present,
            // the article is queued again (the flagged variant when a subscribe is known), the id
            // is tracked in pendingIds, and the loading view is shown.
            if (!DeviceUtils.isConnected(contentItem.context))
            {
                ToastUtils.showToast(contentItem.context,
                    R.string.error_ui_without_net);
            }
            else
            {
                if (contentItem.article != null)
                {
                    int request = -1;
                    if (contentItem.subscribe != null)
                    {
                        request = PrisTaskManager.getInstance().queueArticleRangeFlagged(contentItem.article,
                            contentItem.isSpecialSubscribe(contentItem.subscribe),
                            4, contentItem.getTransGroupId());
                    }
                    else
                    {
                        request = PrisTaskManager.getInstance().queueArticleRange(contentItem.article, 4, contentItem.getTransGroupId());
                    }
                    contentItem.pendingIds.add(request);
                    contentItem.showLoading();
                }

            }
        }
        else if (url.startsWith("web:getperfectclick;"))
        {
            if (contentItem.article != null)
            {
                // commentRequested acts as a lock shared with CommentResultCallback, which clears
                // it on each praise or dispraise result or failure. Taps made while a request is
                // outstanding therefore send nothing.
                if(!contentItem.commentRequested)
                {
                    contentItem.commentRequested = true;
                    int _request = SocialTaskManager.praiseRequest(contentItem.article.getId(), 0);
                    contentItem.pendingCommentIds.add(_request);
                    ActionTracker.logEvent(4181, "Article");
                    EventTracker.trackArdInLikeClick();
                    if(contentItem.item!=null&&contentItem.article!=null)
                    {
                    	EventTracker.trackPoint("", new String[]{});
                    }
                }
            }
        }
        else if (url.startsWith("web:cancelperfectclick;"))
        {
            if (contentItem.article != null)
            {
                // Dispraise uses the same lock as praise, so a praise and a dispraise are never
                // outstanding together.
                if(!contentItem.commentRequested)
                {
                    contentItem.commentRequested = true;
                    int _request = SocialTaskManager.dispraiseRequest(contentItem.article.getId(), 0);
                    contentItem.pendingCommentIds.add(_request);
                }
            }
        }
        else if (url.startsWith("web:shareToClient;"))
        {
            // Share: the JSON follows "web:shareToClient;data=". Only the two modeType values
            // shown post an event; other values do nothing, and malformed JSON only prints a stack
            // trace.
            String json = url.substring("web:shareToClient;data=".length());
            try
            {
                JSONObject obj = new JSONObject(json);
                String modeType = obj.optString("modeType");
                if (modeType.equals("_share_weixin"))
                {
                    contentItem.postProfileEvent();
                }
                else if (modeType.equals("_share_weixinquan"))
                {
                    contentItem.postCommentEvent();
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (url.startsWith("web:getbonusclick"))
        {
            // The whole URL is stored before the guest check, so it is in place on both the login
            // path and the direct path.
            contentItem.sourceUrl = url;
            if (ServiceFacade.getInstance().isGuest())
            {
                LoginCollectionActivity.startFromFragmentForResult(contentItem, 5, 256);
            }
            else
            {
                contentItem.handleBonusResult();
            }
        }
        else if (url.startsWith("web:getExternalAdclick;"))
        {
            // External ad tap: ignored when no external ad is loaded; otherwise it is tracked and
            // routed as a category click.
            if (contentItem.externalAd != null){
            	EventTracker.trackAdArticle(contentItem.externalAd.getMainTitle(), true);
            	CategoryRouter.handleCategoryClick((Activity)contentItem.context, new SubCenterCategory(
                    contentItem.externalAd));
            } 
        }
        else if (url.startsWith("web:praiseOnPK;"))
        {
            // PK praise: the order id comes from the parsed parameters, and the request id goes
            // into pendingCommentIds. Without an article nothing is sent.
            String data = url.substring("web:praiseOnPK;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            if (contentItem.article != null)
            {
                String orderId = args.get("");
                int request = SocialTaskManager.praisePkRequest(contentItem.article.getId(), orderId);
                contentItem.pendingCommentIds.add(request);
            }
        }
        else if (url.startsWith("web:gotoCommentPage"))
        {
            contentItem.openComments() ;
        }
        else if(url.startsWith("web:returncommentposition;"))
        {
            String data = url.substring("web:returncommentposition;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            String resultData = args.get("data");
            if(contentItem.webView!=null&&!TextUtils.isEmpty(resultData))
            {
            	// The page's value is parsed and passed through dipToPx. The view scrolls there
            	// only if the result is positive, so zero or a negative value leaves the position
            	// unchanged.
            	int scrollResult = DensityUtil.parseInt(resultData);
            	scrollResult = DensityUtil.dipToPx(contentItem.context, scrollResult);
            	if (scrollResult > 0)
            	{
            		contentItem.webView.scrollTo(0, scrollResult);
            	}
            }
        }
        else if(url.startsWith("web:loadMoreComment;"))
        {
            String data = url.substring("web:loadMoreComment;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            String bumpId = args.get("data");
            int requestId = -1;
            // With no bump id and a known item, the first page of all comments is requested. Every
            // other case, including an empty id while item is null, requests more comments with
            // the given id.
            if(TextUtils.isEmpty(bumpId) && contentItem.item != null)
            {
            	requestId = SocialTaskManager.getAllCommentsRequest(0, contentItem.item.getEntryId(), 0);
            	contentItem.pendingCommentIds.add(requestId);
            }
            else
            {
            	requestId = SocialTaskManager.getMoreCommentsJsonRequest(bumpId);
                contentItem.pendingCommentIds.add(requestId);
            }

        }
        else if(url.startsWith("web:replycomment;"))
        {
            // Reply: the data parameter must hold JSON for an AppUserCommentInfo; an empty value
            // or bad JSON opens nothing.
            String data = url.substring("web:replycomment;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            String json = args.get("data");
            if(!TextUtils.isEmpty(json))
            {
                try
                {
                    JSONObject obj = new JSONObject(json);
                    AppUserCommentInfo commentInfo = new AppUserCommentInfo(obj);
                    contentItem.openCommentEditor(commentInfo);
                }
                catch (JSONException e)
                {
                }
            }
        }
        else if(url.startsWith("web:praiseoncomment;"))
        {
            String data = url.substring("web:praiseoncomment;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            String json = args.get("data");
            if(!TextUtils.isEmpty(json))
            {
                try
                {
                    JSONObject obj = new JSONObject(json);
                    // Comment praise is sent only for a non-empty commentId. Its request id joins
                    // pendingCommentIds so that CommentResultCallback accepts the reply.
                    String commentId = obj.optString("commentId");
                    if(!TextUtils.isEmpty(commentId))
                    {
                        int requestId = SocialTaskManager.praiseCommentJsonRequest(0, contentItem.article.getId(), commentId, null);
                        contentItem.pendingCommentIds.add(requestId);
                    }
                }
                catch (JSONException e)
                {
                }
            }
        }
        else if(url.startsWith("web:deletecomment;"))
        {
            String data = url.substring("web:deletecomment;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            String json = args.get("data");
            if(!TextUtils.isEmpty(json))
            {
                try
                {
                    JSONObject obj = new JSONObject(json);
                    // Deletion follows the same rules as comment praise: an empty commentId or bad
                    // JSON sends nothing.
                    String commentId = obj.optString("commentId");
                    if(!TextUtils.isEmpty(commentId))
                    {
                        int requestId = SocialTaskManager.deleteCommentRequest(contentItem.article.getId(), 0, commentId);
                        contentItem.pendingCommentIds.add(requestId);
                    }
                }
                catch (JSONException e)
                {
                }
            }
        }
        else if (url.startsWith("web:noticeStats;"))
        {
        	String data = url.substring("web:noticeStats;".length());
            Map<String, String> args = DensityUtil.parseParams(data);
            // Only the activity values showAd and clickAd, in any letter case, record a tracking
            // point.
            String htmlActivity = args.get("activity");
            if ("showAd".equalsIgnoreCase(htmlActivity))
            {
            	EventTracker.trackPoint("", new String[]{});
            }
            else if ("clickAd".equalsIgnoreCase(htmlActivity))
            {
            	EventTracker.trackPoint("", new String[0]);
            }
        }
        else if (PrisApp.handleWebCommand(contentItem.context, view, url))
        {
            return true;
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // A saved scroll position greater than zero is applied once and then reset to -1; any
        // other load starts at the top.
        if(contentItem.pendingScrollPos>0&&view!=null)
        {
        	view.scrollTo(0, contentItem.pendingScrollPos);
        	contentItem.pendingScrollPos = -1;
        }
        else
        {
        	view.scrollTo(0, 0);
        }
        if (contentItem.item != null)
        {
            String other = contentItem.item.getLinkHref(LinkType.EPRISExtra);
            if (other != null)
            {
                // The best-comments flag is joined with '&' only when a '?' appears after the
                // first character. A href without a query gets ?bestComments=1, and one like
                // a?id=3 becomes a?id=3&bestComments=1.
                if (other.indexOf('?') > 0)
                {
                    other = other + "&bestComments=1";
                }
                else
                {
                    other = other + "?bestComments=1";
                }
                // The request id goes into pendingIds, and ArticleRequestCallback checks for it
                // before applying the reply.
                int requestId = PrisTaskManager.getInstance().queueFlaggedPair(other, contentItem.item.getEntryId(), true);
                contentItem.pendingIds.add(requestId);
            }
        }
        contentItem.showContent();
        if (contentItem.handler != null)
        {
            // Posting ImagePositionRequestRunnable asks the page for image positions; the answer
            // comes back as a web:sendImagesPosition URL handled above.
            contentItem.handler.post(new ImagePositionRequestRunnable(this));
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl)
    {
        // Load errors are only logged before the default handling; the fragment's state is not
        // touched.
        Logger.error("ArticleContentItem",
            "onReceivedError-----errorCode=" + errorCode + "  description="
                + description + "  failingUrl=" + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
