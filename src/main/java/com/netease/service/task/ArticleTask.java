/*
 * Loads one article or feed through the protocol layer, rewrites the parsed content, and starts
 * image, template and package downloads as sub-tasks. The factory methods choose a task id and
 * flags. execute() branches on that id: it may start a sub-task, replay a cached response, build a
 * delivery from local storage, or send a network request. The parsed feed then passes through
 * onEntry, onResponseParsed and onBackgroundMessage. Sub-tasks started through startSubTask are
 * recorded by serial in pendingIds and report back to onTaskSuccess and onTaskFailure; some of
 * these resubmit this task so execute() runs again with cancelled3 or stopped set.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.framework.EventHub;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.ImageCategoryElement;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.ArticleReadStore;
import com.netease.pris.cache.FavoriteDao;
import com.netease.pris.cache.SubscribeCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.WeiboAccountStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.IdNamePair;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.pris.template.Template;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.util.ImageTag;
import com.netease.pris.image.ScreenUtils;
import com.netease.service.task.request.PackageRequest;
import com.netease.net.cache.CacheManager;
import com.netease.net.cache.CacheRecord;
import com.netease.xml.AtomElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class ArticleTask extends ProtocolRequest implements TaskCallback {
    /**
     * Builds a task with id 900 for an Article. offline stays false, so processContent takes its
     * online branch and execute() never starts the package step. skipRequest makes execute()
     * answer through onMessage instead of sending the request. parseLinks false keeps the
     * response's image groups out of the prefetch in onBackgroundMessage. autoSubscribe makes
     * processContent look up whether the article's source is subscribed.
     */
    public static ArticleTask forArticle(String account, String sessionKey, Article art, boolean skipRequest, boolean autoSubscribe) {
        ArticleTask task = new ArticleTask(account, sessionKey, art, 900);
        task.skipRequest = skipRequest;
        task.parseLinks = false;
        task.autoSubscribe = autoSubscribe;
        return task;
    }

    /**
     * Builds a task with id 900 in offline mode. This enables the package sub-task in execute(),
     * the offline image-tag walk in processContent and the image prefetch in onBackgroundMessage.
     * parseLinks true adds the response's image groups to that prefetch, and loadTags adds the
     * first entry's image-category links.
     */
    public static ArticleTask forArticlePreview(String account, String sessionKey, Article art, boolean loadTags) {
        ArticleTask task = new ArticleTask(account, sessionKey, art, 900);
        task.parseLinks = true;
        task.offline = true;
        task.loadTags = loadTags;
        return task;
    }

    /**
     * Builds a task with id 904 that has no account or session key. onResponseParsed turns the
     * fetched body into a ShareTask for the given source type. sourceType is also read by
     * reportLoadError and by fetchArticle when it picks an mblog account.
     */
    public static ArticleTask forArticleSource(Article art, BlogSource type) {
        ArticleTask task = new ArticleTask(null, null, art, 904);
        task.sourceType = type;
        return task;
    }

    /**
     * Builds a task with id 902 for a raw URL. A non-null entryId becomes a bare AtomEntry that
     * holds only that id; onMessage and onBackgroundMessage use it to look up the favorite state.
     */
    public static ArticleTask forUrl(String account, String sessionKey, String url, String entryId, boolean isAccount) {
        ArticleTask task = new ArticleTask(account, sessionKey, url, 902);
        task.appendSuffix = isAccount;
        if (entryId != null) {
            task.entry = new AtomEntry();
            task.entry.setEntryId(entryId);
        }
        return task;
    }

    /**
     * Serials of sub-tasks registered through startSubTask that have not yet reported back. The
     * list is created lazily, and every add, remove and size check synchronizes on the list
     * itself.
     */
    List<Integer> pendingIds;
    String account;
    String sessionKey;
    Article article;
    /**
     * When set, this entry's id, template and detail node take precedence over the article's in
     * every lookup that checks both.
     */
    AtomEntry entry;
    /**
     * Request URL for ids 901 to 903; fetchArticle overwrites it with the article's alternate
     * link.
     */
    String url;
    boolean offline;
    boolean parseLinks;
    boolean loadTags;
    boolean autoSubscribe;
    boolean appendSuffix;
    BaseRequest request;
    boolean skipRequest;
    /**
     * Set when sub-task 1005 succeeds. It stops the package step in execute(), leaves
     * processContent untouched in offline mode and suppresses the image prefetch.
     */
    boolean cancelled3;
    /**
     * Set when sub-task 1005 fails. It only stops the package step, so the next run of execute()
     * goes on to the template and fetch steps.
     */
    boolean stopped;
    BlogSource sourceType;
    /**
     * When true, ids 901 and 903 first try to replay a cached response before sending a request.
     */
    boolean useCache;
    private static final boolean NOT_ANDROID = !"android".equals("android");

    /**
     * Both constructors pass the task id to ProtocolRequest. forUrl uses the URL form; the other
     * factories use the Article form.
     */
    protected ArticleTask(String account, String sessionKey, String url, int type) {
        super(type);
        this.account = account;
        this.sessionKey = sessionKey;
        this.url = url;
    }

    protected ArticleTask(String account, String sessionKey, Article art, int type) {
        super(type);
        this.account = account;
        this.sessionKey = sessionKey;
        article = art;
    }

    /**
     * Ties a sub-task to this one: same group and session id, this object as its callback so
     * completions reach onTaskSuccess and onTaskFailure, and its serial recorded in pendingIds. It
     * does not submit the task; each caller does that afterwards.
     */
    private void startSubTask(ProtocolRequest task) {
        if (pendingIds == null) {
            pendingIds = new LinkedList<Integer>();
        }
        task.setGroup(getGroup());
        task.setSessionId(getSessionId());
        task.setCallback(this);
        task.setListener(getByteCountListener());
        // The serial has to be in the list before the sub-task is submitted. A completion whose
        // serial is missing fails removePending and is ignored by both callbacks.
        synchronized (pendingIds) {
            pendingIds.add(new Integer(task.getSerial()));
        }
    }

    /**
     * Returns true only if the serial was registered and is still present. A repeated or
     * unregistered callback therefore does nothing in the callers, and the result is false while
     * the list is still null.
     */
    private boolean removePending(Integer serial) {
        boolean b = false;
        if (pendingIds != null) {
            synchronized (pendingIds) {
                // Because the argument is an Integer, this calls List.remove(Object), which
                // removes the element by value rather than by index.
                b = pendingIds.remove(serial);
            }
        }
        return b;
    }

    @Override
    public void onResponseStarted(FeedResponse response) {
        if (isCancelled()) {
            return;
        }
    }

    /**
     * Runs once for each parsed entry. For id 900, when the server reports a different non-empty
     * id, the article adopts it, so later lookups by article.getId() use the server's id. For 901
     * and 903, entries that carry detail content and an id are cached through SubscribeFeedTask.
     */
    @Override
    public void onEntry(AtomEntry entry) {
        if (!isCancelled()) {
            if (getTaskId() == 900 && article != null && !TextUtils.isEmpty(entry.getEntryId())
                    && !entry.getEntryId().equals(article.getId())) {
                article.setId(entry.getEntryId());
            }
            switch (getTaskId()) {
                case 901:
                case 903: {
                    if (entry.getDetailEntry() != null && !TextUtils.isEmpty(entry.getEntryId())) {
                        SubscribeFeedTask.cacheArticleContent(entry, offline);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Post-processes the parsed response according to the task id before super passes it on. The
     * 904 branches that submit a share or report failure return early and skip super.
     */
    @Override
    public void onResponseParsed(FeedResponse response) {
        switch (getTaskId()) {
            case 900: {
                processContent(response);
                break;
            }
            case 901: {
                // Marks the entry for update when its stored latest aid is empty or differs from
                // the first returned entry's id. For example, a stored "a1" against a returned
                // "a2" sets needUpdate.
                if (response.entries.size() > 0 && entry != null) {
                    String aid = entry.getLatestAid();
                    if (TextUtils.isEmpty(aid) || !aid.equals(response.entries.getFirst().getEntryId())) {
                        entry.setNeedUpdate(true);
                    }
                }
                if (response.feed != null) {
                    // In offline mode the logo src from the feed's template-parameter JSON is
                    // prefetched. A malformed JSON string is only logged and does not stop the
                    // response.
                    if (offline) {
                        String script = response.feed.getTemplateParamText();
                        if (script != null) {
                            try {
                                JSONObject lo = new JSONObject(script);
                                JSONObject ec = lo.optJSONObject("logo");
                                if (ec != null) {
                                    String srcid = ec.optString("src");
                                    if (!TextUtils.isEmpty(srcid)) {
                                        getManager().submit(ImageLoadTask.createWithSize(srcid, 0, offline));
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Applies the stored read state to the entries, then checks whether an empty
                // result came with an account error.
                markFavorites(response);
                reportLoadError(response);
                break;
            }
            case 903: {
                markFavorites(response);
                reportLoadError(response);
                break;
            }
            case 904: {
                // Unwraps a nested entry node if present, keeps only the inner HTML of body,
                // removes script elements and wraps the rest in a div. For example, "<body
                // a=1><p>x</p><script>y</script></body>" becomes "<div><p>x</p></div>". The result
                // is then shared through a ShareTask that reports back to this task.
                if (response.entries.size() > 0) {
                    AtomEntry e = response.entries.getFirst();
                    if (e.getDetailEntry() != null) {
                        AtomElement entryNode = e.getDetailEntry().getChild("entry");
                        if (entryNode != null) {
                            e = new AtomEntry(entryNode);
                            response.entries.set(0, e);
                        }
                    }
                    String html = e.getContentText();
                    if (html != null) {
                        String regex = "(?is)<body[^>]*>(.*)</body>";
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(html);
                        if (m != null && m.find()) {
                            html = m.group(1);
                            // The pattern [^<]* removes only script elements whose body contains
                            // no '<' character.
                            html = html.replaceAll("(?is)<script[^>]*>[^<]*</script>", "");
                            html = "<div>" + html + "</div>";
                            CallbackTask share = ShareTask.createEntry(e.getTitleText(), html, e.getEntryId(), sourceType,
                                    e.getLinkHref(LinkType.EAlernate), "Article");
                            share.setCallback(this);
                            getManager().submit(share);
                            return;
                        }
                    }
                    // A missing body or missing content reports failure and finishes the task.
                    // With no entries at all, failure is reported and the response still reaches
                    // super.
                    notifyFailure(0, null);
                    finish();
                    return;
                } else {
                    notifyFailure(0, null);
                }
                break;
            }
            case 905: {
                // Unwraps a nested entry node and appends a share footer with a link to the
                // article inside the content. The link target is the source id joined to the
                // article id by "/", so source "s9" and id "e3" give "s9/e3".
                if (response.entries.size() > 0) {
                    AtomEntry e = response.entries.getFirst();
                    if (e.getDetailEntry() != null) {
                        AtomElement entryNode = e.getDetailEntry().getChild("entry");
                        if (entryNode != null) {
                            e = new AtomEntry(entryNode);
                            response.entries.set(0, e);
                            if (e.getContentText() != null) {
                                String sourceid = null;
                                // The article branch is tried whenever this combined test fails,
                                // including when entry is set but customized.
                                if (entry != null && !entry.hasCustomization()) {
                                    sourceid = e.getSourceId();
                                    if (!TextUtils.isEmpty(sourceid)) {
                                        sourceid = "" + sourceid + "/" + entry.getEntryId();
                                    }
                                }
                                else if (article != null && !article.isCustomization()) {
                                    sourceid = e.getSourceId();
                                    if (!TextUtils.isEmpty(sourceid)) {
                                        sourceid = "" + sourceid + "/" + article.getId();
                                    }
                                }
                                // With no source id the footer stays empty, and the content is
                                // rewritten with its original HTML.
                                String link = "";
                                if (!TextUtils.isEmpty(sourceid)) {
                                    link = String.format("<div><p>" + "分享自<a href='http://reader.example'>示例应用</a>，"
                                            + "<a href='%s'>查看文章详情</a></p></div>", sourceid);
                                }
                                String html = e.getContentText();
                                // The footer goes just before the last "</body>"; content without
                                // that tag gets the footer appended at the end.
                                int index = html.lastIndexOf("</body>");
                                if (index >= 0) {
                                    html = html.substring(0, index) + link + html.substring(index);
                                }
                                else {
                                    html += link;
                                }
                                e.setContent(html);
                            }
                        }
                    }
                }
                break;
            }
        }

        super.onResponseParsed(response);
    }

    /**
     * Acts only when there are errors and no entries. Reason codes 501 or 502 mark the account
     * type derived from sourceType as invalid, whenever sourceType is anything other than
     * BlogSource.Normal.
     */
    private void reportLoadError(FeedResponse response) {
        LinkedList<ErrorElement> errors = response.errors;
        if (errors != null && errors.size() > 0) {
            if (response.entries.size() == 0) {
                int reason = errors.getFirst().getReasonCode();
                if (reason == 501 || reason == 502) {
                    if (sourceType != BlogSource.Normal) {
                        WeiboAccountStore.markInvalid(WeiboAccountStore.getTypeCode(sourceType));
                    }
                }
            }
        }
    }

    /**
     * Handles the response after parsing. Id 904 passes nothing on here. Id 905 reports success
     * code 0 with the data. Id 900 queues image downloads, and ids 901 and 902 update local state
     * before passing the response on through super.
     */
    @Override
    protected void onBackgroundMessage(int result, Object data) {
        switch (getTaskId()) {
            case 904:
                break;
            case 905: {
                notifySuccess(0, data);
                break;
            }
            default: {
                if (data != null && data instanceof FeedResponse) {
                    FeedResponse response = (FeedResponse) data;
                    if (getTaskId() == 900) {
                        // collect the images to download
                        List<CallbackTask> tasks;
                        // One set removes duplicates across every image source in this pass, so
                        // each distinct URL gets at most one ImageLoadTask. For example, a slogan
                        // URL that also appears among the image hrefs is loaded once.
                        Collection<String> downloadingUrls = new HashSet<String>();
                        tasks = new LinkedList<CallbackTask>();
                        AtomEntry e = null;
                        if (((FeedResponse) data).entries.size() > 0) {
                            e = ((FeedResponse) data).entries.getFirst();
                        }
                        // The groups are the id/URL pairs that processContent stored on the
                        // response from the HTML's img tags.
                        if (parseLinks) {
                            if (e != null) {
                                List<IdNamePair> ids = response.getGroups();
                                if (offline && !cancelled3) {
                                    if (ids != null) {
                                        for (IdNamePair pair : ids) {
                                            addImageTask(pair.name, downloadingUrls, tasks);
                                        }
                                    }
                                }
                            }
                        }
                        if (offline && !cancelled3) {
                            int type = entry != null ? entry.getEntryKind() : article.getEntryStatus_Format();
                            if (article != null) {
                                // The slogan image is requested already cut to the template's
                                // screen width.
                                ImageInfo si = article.getSloganImageInfo();
                                if (si != null && !TextUtils.isEmpty(si.getUrl())) {
                                    String url = ImageUrls.cutText(si.getUrl(), ArticleTemplate.getScreenWidth(), 0);
                                    addImageTask(url, downloadingUrls, tasks);
                                }
                            }
                            if (article != null) {
                                String[] tags = article.getImageHrefs();
                                if (tags != null && tags.length > 0) {
                                    for (int i = 0; i < tags.length; i++) {
                                        addImageTask(tags[i], downloadingUrls, tasks);
                                    }
                                }
                            }
                            // For a microblog entry or article, the author's profile image is
                            // added as well.
                            if (entry != null && entry.isMblog()) {
                                addImageTask(entry.getMblogCreated(), downloadingUrls, tasks);
                                if (NOT_ANDROID) {
                                    addImageTask(entry.getMblogImage(), downloadingUrls, tasks);
                                }
                            }
                            else if (article != null && article.isMBlogStatus()) {
                                addImageTask(article.getMBlogUserProfileUrl(), downloadingUrls, tasks);
                                if (NOT_ANDROID) {
                                    addImageTask(article.getMBlogRetweetProfileUrl(), downloadingUrls, tasks);
                                }
                            }
                            // With loadTags, each image-category link of the first entry is
                            // prefetched too.
                            if (loadTags && e != null) {
                                ImageCategoryElement[] ics = e.getImageCategoryArray();
                                if (ics != null) {
                                    for (int j = 0; j < ics.length; j++) {
                                        addImageTask(ics[j].getDecodedLink(), downloadingUrls, tasks);
                                        if (NOT_ANDROID) {
                                            addImageTask(ics[j].getDecodedAltLink(), downloadingUrls, tasks);
                                        }
                                    }
                                }
                            }
                        }

                        // send response back immediately
                        super.onBackgroundMessage(1, data);
                        // The response was already handed on with result 1 before any image task
                        // is submitted. The queued tasks keep their own URLs, so clearing the set
                        // does not affect them.
                        downloadingUrls.clear();

                        // load images and others
                        if (tasks.size() > 0) {
                            // Each task was registered in pendingIds by addImageTask, so every
                            // completion is counted, and the last one reports code 4 from the
                            // callbacks.
                            for (CallbackTask task : tasks) {
                                getManager().submit(task);
                            }
                        }
                        else {
                            // With nothing to download, code 4 with the article is reported at
                            // once.
                            notifySuccess(4, article);
                        }
                        break;
                    }
                    // For id 902, the first remote entry is flagged as collected when the local
                    // favorite store already holds this id for the account.
                    if (getTaskId() == 902) {
                        String uid = null;
                        if (entry != null)
                            uid = entry.getEntryId();
                        else if (article != null) {
                            uid = article.getId();
                        }
                        AtomEntry remote = response.entries.getFirst();
                        if (remote != null && uid != null) {
                            boolean liked = FavoriteDao.isFavorite(ShareTextHelper.getContext(), account, uid);
                            if (liked) {
                                remote.setFavoriteCollected(true);
                            }
                        }
                    }
                    else if (getTaskId() == 901) {
                        if (entry != null) {
                            // A result other than 1 only records the refresh time on the entry;
                            // result 1 passes the entry on through saveEntry.
                            if (result != 1) {
                                SubscribeCache.updateRefreshTime(ShareTextHelper.getContext(), entry);
                            }
                            else {
                                saveEntry();
                            }
                            response.setDate(entry.getLastModified());
                        }
                        
                        // load templates
                        if (data != null && data instanceof FeedResponse) {
                            FeedResponse fr = (FeedResponse) data;
                            HashSet<String> urls = new HashSet<String>();
                            for (AtomEntry t : fr.entries) {
                                String tu = t.getTemplate();
                                if (!TextUtils.isEmpty(tu) && !urls.contains(tu)) {
                                    urls.add(tu);
                                }
                            }
                            for (String u : urls) {
                                getManager().submit(ImageLoadTask.createRefresh(u, false, offline));
                            }
                        }
                    }
                    super.onBackgroundMessage(result, data);
                }
                else {
                    super.onBackgroundMessage(result, data);
                }
            }
        }
    }

    /**
     * Ignores empty URLs and URLs already in the set. Otherwise it creates an ImageLoadTask,
     * records its URL and registers it through startSubTask. Submission is left to the caller,
     * which does it after the response has been delivered.
     */
    private void addImageTask(String url, Collection<String> urls, List<CallbackTask> tasks) {
        if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
            ImageLoadTask task = ImageLoadTask.createWithFlags(url, true, false, false, offline);
            tasks.add(task);
            urls.add(url);
            startSubTask(task);
        }
    }

    /**
     * For id 902 with a known entry id, this answers from the local favorite store with a
     * synthetic response: one entry carrying that id and its favorite flag, reported with code 2.
     * Any other case goes to super. execute() also calls this when skipRequest is set.
     */
    @Override
    protected void onMessage(int result, Object data) {
        String entryId = null;
        if (entry != null)
            entryId = entry.getEntryId();
        else if (article != null) {
            entryId = article.getId();
        }
        if (getTaskId() == 902 && entryId != null) {
            boolean liked = FavoriteDao.isFavorite(ShareTextHelper.getContext(), account, entryId);
            AtomEntry remote = new AtomEntry();
            remote.setEntryId(entryId);
            remote.setFavorite(liked);
            FeedResponse fr = new FeedResponse();
            fr.entries.add(remote);
            notifySuccess(2, fr);
        }
        else {
            super.onMessage(result, data);
        }
    }

    /**
     * Rewrites the first entry's HTML for display. Online, img src attributes are renamed when the
     * template has a positive version. Offline, image tags are walked to build id/URL pairs, which
     * are stored as the response's groups, and the HTML is written back to the entry's content.
     */
    private void processContent(FeedResponse response) {
        // After sub-task 1005 has succeeded, offline content is left exactly as received.
        if (offline && cancelled3) {
            return;
        }
        AtomEntry e = response.entries.getFirst();
        if (e.getDetailEntry() != null) {
            AtomElement entryNode = e.getDetailEntry().getChild("entry");
            if (entryNode != null) {
                e = new AtomEntry(entryNode);
                response.entries.set(0, e);
            }
        }
        String url = null;
        if (entry != null)
            url = entry.getTemplate();
        else if (article != null) {
            url = article.getTemplate();
        }
        Template tp = null;
        boolean headed = false;
        // headed is only set from a non-null template. Later code reads tp only while headed is
        // true or after a null check on tp.
        if (!TextUtils.isEmpty(url)) {
            tp = ArticleTemplate.findTemplate(url, false);
            headed = tp.isHeadPic();
        }
        if (e != null) {
            // The subscription flag is read from the local subscription database for the current
            // user; the Subscribe passed in starts as unsubscribed.
            if (autoSubscribe) {
                e.setFlag100(autoSubscribe);
                if (!TextUtils.isEmpty(e.getSourceId())) {
                    Subscribe s = new Subscribe(e.getSourceId());
                    s.setSubscribed(false);
                    s = SubscribeDbManager.findSubscribe(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), s);
                    e.setSourceSubscribed(s.isSubscribed());
                }
            }
            String html = e.getContentText();
            if (!offline) {
                if (html != null && tp != null && tp.getVersion() > 0) {
                    // Example: <img class="a" src="x"> becomes <img class="a" real-src="x">. The
                    // greedy [^>]* makes the last "src" in the tag the one that is renamed.
                    html = html.replaceAll("(?i)<img\\s+([^>]*)src", "<img $1real-src");
                    if (e.getContentEntry() != null) {
                        e.getContentEntry().setText(html);
                    }
                }
            }
            else {
                List<ImageTag> tags = ScreenUtils.parseImageTags(html);
                // offset holds the total length change from earlier replacements, so a tag
                // position found in the original HTML still points to the right place in the
                // edited string.
                int offset = 0;
                int imageIndex = 0;
                List<IdNamePair> pairs = new LinkedList<IdNamePair>();
                ImageCategoryElement[] pics = null;
                HashMap<String, ImageCategoryElement> map = null;
                if (tp != null) {
                    pics = e.getImageCategoryArray();
                    if (pics != null) {
                        // Each image category receives the template's image scale as its seq. With
                        // a head-picture template, categories are also indexed by href.
                        for (ImageCategoryElement ip : pics) {
                            ip.setSeq(tp.getImageScale());
                        }
                        if (tp.isHeadPic()) {
                            map = new HashMap<String, ImageCategoryElement>();
                            for (ImageCategoryElement ip : pics) {
                                map.put(ip.getHref(), ip);
                            }
                        }
                    }
                }
                for (ImageTag tag : tags) {
                    String oriUrl = tag.url;
                    ImageTag url2 = ScreenUtils.parseImageTag(oriUrl);
                    String src = url2.url;
                    if (TextUtils.isEmpty(src)) {
                        continue;
                    }
                    // Tags that do not start with "<img" only get a priority-0 ImageLoadTask on
                    // the message bus. It is linked to this callback only when there is a session
                    // id, and its serial never enters pendingIds.
                    if (!oriUrl.substring(0, 4).toLowerCase().equals("<img")) {
                        CacheEntry ce = null;
                        if (!offline) {
                            String hash = AuthEncoder.encode(src);
                            ce = CacheManager.getEntry(hash, offline);
                        }
                        if (ce != null) {
                            String url3 = ce.getFilePath();
                            if (DeviceUtils.isZteDevice()) {
                                url3 += ".";
                            }
                            html = replaceImageTag(html, tag, src, "", url3, 0, offset, false);
                            offset += tag.length;
                        }
                        ImageLoadTask task = ImageLoadTask.createWithFlags(src, false, false, false, offline);
                        task.setPriority(0);
                        if (getSessionId() != 0) {
                            task.setSessionId(getSessionId());
                            task.setCallback(this);
                            task.setListener(getByteCountListener());
                        }
                        EventHub.getInstance().getMessageBus().submit(task);
                        continue;
                    }
                    else {
                        if (offline) {
                            String localUrl;
                            // Profile images keep their original src. While headed is true, the
                            // first image at least as large as the template's head minimum is
                            // scaled to 100 and ends the head search. The other images use the
                            // template's default scale, or the raw src when there is no template.
                            // Ids count from 1 in tag order.
                            if (oriUrl.contains("type=\"profile\"")) {
                                pairs.add(new IdNamePair(++imageIndex, src));
                            }
                            else if (headed) {
                                int[] wh = ScreenUtils.parseImageSize(oriUrl);
                                if (wh[0] >= tp.getHeadMinWidth() && wh[1] >= tp.getHeadMinHeight()) {
                                    url = tp.scaleTo(src, 100);
                                    pairs.add(new IdNamePair(++imageIndex, url));
                                    headed = false;
                                }
                                else {
                                    pairs.add(new IdNamePair(++imageIndex, tp.scaleWithDefault(src)));
                                }
                            }
                            else {
                                localUrl = tp != null ? tp.scaleWithDefault(src) : src;
                                pairs.add(new IdNamePair(++imageIndex, localUrl));
                            }
                        }
                        else {
                            String localUrl2 = "";
                            if (oriUrl.contains("type=\"profile\"")) {
                                pairs.add(new IdNamePair(++imageIndex, src));
                                html = replaceImageTag(html, tag, src, src, "", imageIndex, offset, true);
                                offset += tag.length;
                            }
                            else {
                                imageIndex++;
                                if (headed) {
                                    int[] wh = ScreenUtils.parseImageSize(oriUrl);
                                    if (wh[0] >= tp.getHeadMinWidth() && wh[1] >= tp.getHeadMinHeight()) {
                                        url = tp.scaleTo(src, 100);
                                        headed = false;
                                        ImageCategoryElement ice = map.get(src);
                                        if (ice != null) {
                                            ice.setSeq(100);
                                        }
                                        localUrl2 = "' head='1";
                                    }
                                    else {
                                        url = tp.scaleWithDefault(src);
                                    }
                                }
                                else {
                                    url = tp == null ? src : tp.scaleWithDefault(src);
                                }
                                pairs.add(new IdNamePair(imageIndex * -1, url));
                                html = replaceImageTag(html, tag, src, url, localUrl2, imageIndex, offset, true);
                                offset += tag.length;
                            }
                        }
                    }
                }
                // Groups are set only when at least one image pair was collected, so an earlier
                // group list is kept otherwise.
                if (pairs.size() > 0)
                {
                    response.setGroups(pairs);
                }
                if (e.getContentEntry() != null) {
                    e.getContentEntry().setText(html);
                }
            }
        }
    }

    /**
     * Locates the image URL inside the tag text and includes the surrounding quote in the search
     * key when one follows. It searches the HTML from tag.position plus offset and replaces the
     * key with a quoted head value, a real-src attribute holding localUrl and a data-id.
     * tag.length is set to the length change; for example, a 7-character key replaced by 30
     * characters gives 23. It stays 0 when nothing is replaced.
     */
    private String replaceImageTag(String html, ImageTag tag, String url, String localUrl, String head, int id, int offset,
            boolean rewrite) {
        String tagUrl = tag.url;
        tag.length = 0;
        String key = url;
        int pos = tagUrl.indexOf(url);
        if (pos >= 0) {
            char next = tagUrl.charAt(pos + url.length());
            if (next == '\'' || next == '"') {
                key = next + url + next;
            }
            pos = html.indexOf(key, tag.position + offset);
            if (pos >= 0) {
                String rows = String.format("'%s' %s data-id='%d'", head,NOT_ANDROID?"":"real-src='" + localUrl + "'", id);
                html = html.substring(0, pos) + rows + html.substring(pos + key.length());
                tag.length = rows.length() - key.length();
            }
        }
        return html;
    }

    /**
     * Asks ArticleReadStore which of these entry ids the current user has read and sets the read
     * flag on those entries. A null response or null entry list is skipped.
     */
    private void markFavorites(FeedResponse response) {
        if (response == null || response.entries == null) {
            return;
        }
        String username = ServiceFacade.getInstance().getUserName();
        List<String> favorites = ArticleReadStore.queryReadUids(ShareTextHelper.getContext(), username, response.entries);
        if (favorites.size() > 0) {
            for (AtomEntry en : response.entries) {
                if (favorites.contains(en.getEntryId())) {
                    en.setRead(true);
                }
            }
        }
    }

    /**
     * Returns a request for execute() to send, or null when delivery was arranged here or the load
     * failed. An embedded detail node is processed in place first. Otherwise the alternate link is
     * used: a cached copy is replayed when one exists, or YoudaoNote links get a conditional POST.
     * Without a link, the gzip cache keyed by the hashed article id is tried, then the favorites
     * cache directory.
     */
    private BaseRequest fetchArticle() {
        AtomElement detailEntry = null;
        if (entry != null) {
            detailEntry = entry.getDetailEntryNode();
        }
        // An Article is built from the entry, so the later steps can read the link, id and note
        // type from one place.
        if (article == null && entry != null) {
            article = new Article(entry);
        }
        // The embedded detail node never reaches the network; returning null makes execute()
        // finish the task afterwards.
        if (detailEntry != null) {
            FeedResponse response = new FeedResponse();
            response.entries.add(new AtomEntry(detailEntry));
            processContent(response);
            onBackgroundMessage(0, response);
        }
        else {
            url = article.getLink_Alernate();
            // load url
            if (!TextUtils.isEmpty(url)) {
                BaseRequest r;
                if (!article.isYoudaoNote()) {
                    r = ProtocolRequestFactory.createAtomRequest(url, account, sessionKey);
                    r.setBackground(true);
                    r.setSilent(true);
                    r.setStreaming(true);
                    r.setAsync(true);

                    // A cached response for the request's key is replayed through a DeliveryTask,
                    // and null is returned so no request is sent.
                    CacheEntry ce = CacheManager.getEntry(r.computeCacheKey(), offline);
                    if (ce != null && loadResponse(ce, null)) {
                        return null;
                    }
                }
                else {
                    // The YoudaoNote account is the default. A source whose type passes
                    // isMblogType needs its own account, and when that account is missing the task
                    // reports 501 and finishes.
                    MblogRequestNode node = getAccount(BlogSource.YoudaoNote);
                    if (isMblogType(sourceType)) {
                        node = getAccount(sourceType);
                        if (node == null) {
                            notifyFailure(501, null);
                            finish();
                            return null;
                        }
                    }
                    r = ProtocolRequestFactory.createConditionalPostRequest(url, node, account, sessionKey);
                }
                return r;
            }
            else {
                String uid = article.getId();
                if (uid != null) {
                    // Both local stores hold gzip-compressed data under the AuthEncoder hash of
                    // the article id. A read error is only logged, and the code goes on to the id
                    // check below.
                    String hash = AuthEncoder.encode(uid);
                    CacheEntry ce = CacheManager.getEntry(hash, offline);
                    if (ce != null) {
                        // create load from cache task
                        try {
                            DeliveryTask delivery = createDelivery(new GZIPInputStream(ce.openStream()), 0, 1);
                            delivery.setPriority(258);
                            getManager().submit(delivery);
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        File so = new File(CacheManager.getFavCacheDir(), hash);
                        if (so.exists()) {
                            try {
                                DeliveryTask delivery = createDelivery(new GZIPInputStream(new FileInputStream(so)), 0, 1);
                                delivery.setPriority(258);
                                getManager().submit(delivery);
                                return null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Only ids 904 and 905 report failure here; for id 900, execute() simply finishes
                // the task when null is returned.
                switch (getTaskId()) {
                    case 904:
                    case 905:
                        notifyFailure(0, null);
                        return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds the request for the task id, or starts a sub-task and returns so that a later
     * resubmission runs this method again.
     */
    @Override
    public void execute() {
        BaseRequest r = null;
        switch (getTaskId()) {
            case 900: {
                // The package step runs only when offline is true and neither cancelled3 nor
                // stopped is set. For example, the first run of a preview task starts it, and a
                // rerun after 1005 succeeds skips it.
                if (!(!offline || cancelled3 || stopped)) {
                    String entryId = null;
                    String url = null;
                    if (entry != null) {
                        entryId = entry.getEntryId();
                        url = entry.getLinkHref(LinkType.EPackage);
                    }
                    else if (article != null) {
                        entryId = article.getId();
                        url = article.getLink_Package();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        PackageRequest task = new PackageRequest(entryId, url);
                        startSubTask(task);
                        getManager().submit(task);
                        return;
                    }
                }
                String url = null;
                if (entry != null) {
                    url = entry.getTemplate();
                }
                else if (article != null) {
                    url = article.getTemplate();
                }
                // A template that has not been loaded yet is fetched first, and this run returns
                // without fetching the article.
                if (!TextUtils.isEmpty(url) && ArticleTemplate.getTemplate(url) == null) {
                    ImageLoadTask task = ImageLoadTask.createRefresh(url, true, offline);
                    startSubTask(task);
                    getManager().submit(task);
                    return;
                }
            }
            // Case 900 has no break, so once its sub-task checks pass it continues into
            // fetchArticle with 904 and 905. On null it finishes here, before the failure check
            // below.
            case 904:
            case 905: {
                r = fetchArticle();
                if (r == null) {
                    finish();
                    return;
                }
                break;
            }
            case 901:
            case 903: {
                MblogRequestNode node = null;
                // A source whose type passes isMblogType cannot be requested without its account,
                // so the task reports 501 and finishes.
                if (isMblogType(sourceType)) {
                    node = getAccount(sourceType);
                    if (node == null) {
                        notifyFailure(501, null);
                        finish();
                        return;
                    }
                }
                r = ProtocolRequestFactory.createNewsSourceRequest((Subscribe)null, url, node, account, sessionKey);
                r.setBackground(true);
                // With useCache, a cached record for the request key is replayed and the task
                // finishes without sending anything.
                if (useCache) {
                    CacheRecord ce = CacheManager.getCacheRecordFor(r.computeCacheKey(), offline);
                    if (ce != null && ce.getEntry() != null) {
                        if (loadResponse(ce.getEntry(), ce)) {
                            finish();
                            return;
                        }
                    }
                }
                break;
            }
            case 902: {
                if (appendSuffix) {
                    if (url.indexOf('?') > 0) {
                        url += "";
                    }
                    else {
                        url += "";
                    }
                }
                r = ProtocolRequestFactory.createGetRequest(url, account, sessionKey);
                break;
            }
        }
        // This is reached with null only from cases that built no request. Ids 900, 904 and 905
        // return before this on null.
        if (r == null) {
            notifyFailure(0, null);
            if (getTaskId() == 900) {
                notifySuccess(4, null);
            }
            finish();
        }
        else if (skipRequest) {
            // With skipRequest the request is built but never sent; onMessage answers from local
            // data instead.
            onMessage(0, null);
            finish();
        }
        else {
            // The request is kept in a field. Requests other than 902 are sent as background and
            // silent, and use the cache only in offline mode.
            request = r;
            if (getTaskId() != 902) {
                r.setBackground(true);
                r.setSilent(true);
                r.setUseCache(offline);
            }
            r.setQuiet(true);
            r.setCancelable(true);
            r.setRetryCount(getGroup());
            sendRequest(r);
        }
    }

    /**
     * Hands the request URL and the entry to ServiceFacade, using this task's callback, after a
     * feed load with result 1.
     */
    private void saveEntry() {
        ServiceFacade.getInstance().sendImageRequest(getCallback(), url, entry, true);
    }

    /**
     * Opens the cached entry. With a CacheRecord the stream is gunzipped only when the record's
     * encoding is "gzip"; without one it is always gunzipped. A StreamProtocolTask delivery
     * receives a record that holds the entry. Returns true once the delivery is submitted, and
     * false for a null entry or any exception, closing the stream in that case.
     */
    private boolean loadResponse(CacheEntry so, CacheRecord ce) {
        if (so != null) {
            InputStream remote = null;
            try {
                remote = so.openStream();
                if (ce != null) {
                    if ("gzip".equals(ce.getContentEncoding())) {
                        remote = new GZIPInputStream(remote);
                    }
                }
                else {
                    remote = new GZIPInputStream(remote);
                }
                DeliveryTask delivery = createDelivery(remote, 0, 1);
                if (delivery instanceof StreamProtocolTask) {
                    if (ce == null) {
                        ce = new CacheRecord();
                    }
                    ce.setEntry(so);
                    ((StreamProtocolTask) delivery).setStreamHandler(ce);
                }
                getManager().submit(delivery);
            } catch (Exception e) {
                if (remote != null) {
                    try {
                        remote.close();
                    } catch (IOException e2) {
                    }
                }
                return false;
            } catch (Throwable e) {
                if (remote != null) {
                    try {
                        remote.close();
                    } catch (IOException e2) {
                    }
                }
                throw e;
            }
            // the stream stays open for the delivery task
            return true;
        }
        return false;
    }

    /**
     * Sub-tasks 103, 904 and 905 pass their attachment through and finish this task. Any other
     * sub-task is handled only if its serial was still pending.
     */
    @Override
    public void onTaskSuccess(int requestId, int taskId, int serial, Object attachment) {
        switch (taskId) {
            case 103:
            case 904:
            case 905: {
                notifySuccess(0, attachment);
                finish();
                break;
            }
            default: {
                if (removePending(serial)) {
                    if (taskId == 1005) {
                        // Success of 1005 sets cancelled3 and resubmits, so the next execute()
                        // skips the package step. Like 1003, it breaks before the code-4 check.
                        cancelled3 = true;
                        getManager().submit(this);
                        break;
                    }
                    if (taskId == 1003) {
                        getManager().submit(this);
                        break;
                    }
                    if (taskId == 902) {
                        notifySuccess(2, attachment);
                    }
                    else if (taskId == 1000 && attachment != null && attachment instanceof TaskItem) {
                        TaskItem item = (TaskItem) attachment;
                        if (item.loader != null) {
                            notifySuccess(3, new NameCodePair(item.loader.getFilePath(),
                                    requestId <= 0 ? item.url.hashCode() : requestId));
                        }
                    }
                    if (pendingIds == null) {
                        notifySuccess(4, article);
                    }
                    else {
                        synchronized (pendingIds) {
                            // When no sub-task remains pending, code 4 with the article is
                            // reported; this path does not finish the task.
                            if (pendingIds.size() == 0) {
                                notifySuccess(4, article);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Sub-tasks 103, 904, 905 and 1003 fail this task with the same request id. The four listed
     * request ids are passed on in full and finish the task, whether or not the serial was
     * pending.
     */
    @Override
    public void onTaskFailure(int requestId, int taskId, int serial, Object attachment) {
        switch (taskId) {
            case 103:
            case 904:
            case 905:
            case 1003: {
                notifyFailure(requestId, null);
                finish();
                break;
            }
            default: {
                switch (requestId) {
                    case 10002:
                    case 10011:
                    case 10013:
                    case 10014:
                        notifyFailure(requestId, taskId, serial, attachment);
                        finish();
                        return;
                }
                if (removePending(serial)) {
                    if (taskId == 1005) {
                        // Failure of 1005 sets stopped and resubmits, so the next execute() skips
                        // the package step and goes on to the template and fetch steps.
                        stopped = true;
                        getManager().submit(this);
                    }
                    else if (taskId == 1003) {
                        notifyFailure(1, attachment);
                        finish();
                    }
                    else if (pendingIds == null) {
                        notifySuccess(4, article);
                        finish();
                    }
                    else {
                        synchronized (pendingIds) {
                            // A failed download still counts toward completion. Once the list is
                            // empty, code 4 is reported and the task finishes.
                            if (pendingIds.size() == 0) {
                                notifySuccess(4, article);
                                finish();
                            }
                        }
                    }
                }
            }
        }
    }
}
