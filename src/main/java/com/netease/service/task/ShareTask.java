/*
 * Saves a shared item as a note through YdNoteService, with this task as the save callback. The
 * mode field drives the flow. execute builds HTML for book shares (mode 2) and article-image
 * shares (mode 3), and for entry shares (mode 0) may first submit a short-link request whose
 * callback carries on. fetchUrl switches the mode to 1 before saving, so the next onTaskSuccess or
 * onTaskFailure is read as the save result: it notifies, finishes the task and logs the share
 * through ActionTracker.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.mblog.youdaonote.YdNoteService;

public class ShareTask extends ProtocolRequest implements TaskCallback {
    String key;
    String content;
    String sourceId;
    BlogSource customization;
    String url;
    String source;
    /**
     * Mode is 0 by default (createEntry), 1 after createWithImage and createFromText, 2 after
     * createSource and 3 after createArticle. execute treats any value other than 0, 2 or 3 as
     * "save content as it stands".
     */
    byte mode;
    String imageUrl;
    String coverUrl;
    Article article;
    Subscribe subscribe;

    /**
     * Keeps uurl as the note link in url; imageUrl is left null unless a factory sets it
     * afterwards.
     */
    protected ShareTask(String key, String content, String sourceId,
                        BlogSource customization, String uurl, String source) {
        super(103);
        this.key = key;
        this.content = content;
        this.sourceId = sourceId;
        this.customization = customization;
        this.url = uurl;
        this.source = source;
    }

    /**
     * Here the third argument becomes imageUrl, not url, and sourceId and customization stay null,
     * so the note carries no link.
     */
    protected ShareTask(String key, String content, String uurl, String source) {
        super(103);
        this.key = key;
        this.content = content;
        this.imageUrl = uurl;
        this.source = source;
    }

    /**
     * share normal article
     */
    public static ShareTask createEntry(String key, String content, String sourceId,
                                        BlogSource customization, String uurl, String source) {
        return new ShareTask(key, content, sourceId, customization, uurl, source);
    }

    /**
     * share text with an optional image
     */
    public static ShareTask createWithImage(String key, String content, String url, String sourceId,
                                            String uurl, String source) {
        // Appends the image as an HTML tag: content "hi" with url "a.png" gives "hi<br/><img
        // src='a.png'/>". A null content turns into the text "null" by string concatenation. Mode
        // 1 skips the short-link step.
        String newContent = content;
        if (!TextUtils.isEmpty(url)) {
            newContent += "<br/>" + "<img src='" + url + "'/>";
        }

        ShareTask task = new ShareTask(key, newContent, sourceId, null, uurl, source);
        task.mode = 1;
        return task;
    }

    /**
     * share text
     */
    public static ShareTask createFromText(String key, String content, String url, String source) {
        StringBuffer buffer = new StringBuffer();
        if (content != null) {
            // Each line becomes its own indented div: "a\nb" turns into the style rule followed by
            // "<div>a</div><div>b</div>". A non-empty url adds a placeholder marker div, and the
            // url itself is passed on as imageUrl.
            String text = content.replaceAll("\n", "</div><div>");
            content = "<style>div{text-indent:2em;}</style>" + "<div>"
                    + text + "</div>";
            buffer.append(content);
        }

        if (!TextUtils.isEmpty(url)) {
            buffer.append("<div>").append("!<---- img replace ---->!")
                    .append("</div>");
        }

        content = buffer.toString();
        ShareTask task = new ShareTask(key, content, url, source);
        task.mode = 1;
        return task;
    }

    /**
     * share subscribed book
     */
    public static ShareTask createSource(Subscribe subscribe, String key, String content, String url, String source) {
        // Local books get no sourceId and no cover, so execute links the note to the site root
        // instead of a source page.
        String sourceId = null;
        if (!subscribe.isLocalBook()) {
            sourceId = subscribe.getId();
        }
        ShareTask task = new ShareTask(key, content, sourceId, null, null, source);
        task.mode = 2;
        task.imageUrl = url;
        task.title = subscribe.getTitle();
        if (!subscribe.isLocalBook()) {
            task.coverUrl = subscribe.getSourceCoverImage();
        }
        return task;
    }

    /**
     * share article with an image
     */
    public static ShareTask createArticle(Subscribe subscribe, Article article, Subscribe sourceSub, String imageUrl, String source) {
        String sourceId = null;
        if (!subscribe.isLocalBook()) {
            sourceId = subscribe.getId();
        }
        String articleTitle = article.getTitle();
        if (TextUtils.isEmpty(articleTitle)) articleTitle = "";
        String key = "\u300A" + articleTitle + "\u300B" + "\u56fe\u7247";
        // Content starts null and is built by execute in mode 3. sourceSub only supplies the task
        // title, while imageUrl becomes the image shown at the top.
        ShareTask task = new ShareTask(key, null, sourceId, null, null, source);
        task.mode = 3;
        task.title = sourceSub.getTitle();
        task.coverUrl = imageUrl;
        if (subscribe.isSimulateSource()) {
            task.subscribe = subscribe;
        } else {
            task.subscribe = subscribe;
        }
        task.article = article;
        return task;
    }

    @Override
    public void onTaskSuccess(int what, int arg, int arg3, Object obj) {
        // In mode 0 this is the short-link reply: a String result replaces url, anything else
        // keeps the url already held, and the note is saved next. In any other mode it is the
        // note-save reply.
        if (mode == 0) {
            if (obj != null && obj instanceof String) {
                url = (String) obj;
            }
            fetchUrl();
        } else {
            notifySuccess(0, null);
            // The share is logged after finish. An article takes priority over subscribe, and
            // sourceId is used only when neither is set.
            finish();
            if (article != null) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(-1), 1, 2, source);
            } else if (subscribe != null) {
                if (subscribe.isBookStatus()) {
                    if (subscribe.isBookUpload()) {
                        ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 1, 4, source);
                    } else {
                        ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 1, 1, source, subscribe.isBookOriginal() ? 1 : 0);
                    }
                } else {
                    ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 1, 0, source);
                }
            } else if (sourceId != null) {
                ActionTracker.logShare(sourceId, WeiboAccount.getSourceName(-1), 0, 5, source);
            }
        }
    }

    @Override
    public void onTaskFailure(int what, int arg, int arg3, Object obj) {
        // A failed short-link request does not stop the share: the note is still saved with url
        // unchanged.
        if (mode == 0) {
            fetchUrl();
        } else {
            notifyFailure(what, obj);
            finish();
            if (article != null) {
                ActionTracker.logShare(article.getId(), WeiboAccount.getSourceName(-1), 0, 2, source);
            } else if (subscribe != null) {
                if (subscribe.isBookStatus()) {
                    if (subscribe.isBookUpload()) {
                        ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 0, 4, source);
                    } else {
                        ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 0, 1, source, subscribe.isBookOriginal() ? 1 : 0);
                    }
                } else {
                    ActionTracker.logShare(subscribe.getId(), WeiboAccount.getSourceName(-1), 0, 0, source);
                }
            } else if (sourceId != null) {
                ActionTracker.logShare(sourceId, WeiboAccount.getSourceName(-1), 0, 5, source);
            }
        }
    }

    /**
     * Null content ends the task with a failure and no save, for example a createEntry call with
     * null content. The mode is set to 1 before saveNote so that the callback it triggers is
     * treated as the final result.
     */
    private void fetchUrl() {
        if (content != null) {
            mode = 1;
            YdNoteService.getInstance().saveNote(ServiceFacade.getInstance().getUserName(), key, content, imageUrl, url, false, this);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    public void execute() {
        Task request;
        if (mode == 0) {
            if (customization == BlogSource.Normal) {
                // Normal sources shorten the link built from sourceId; other sources shorten url
                // itself. Each branch returns after submitting, so fetchUrl runs later from the
                // callback instead of here.
                request = ShortUrlRequest.newNUrl(sourceId, -1, false, false);

                request.setCallback((TaskCallback) this);
                getManager().submit(request);
                return;
            } else {
                if (!TextUtils.isEmpty(url)) {
                    request = ShortUrlRequest.newOUrl(url, -1, false, false);

                    request.setCallback((TaskCallback) this);
                    getManager().submit(request);
                    return;
                } else {// maybe the url is null
                    mode = 1;
                }
            }
        } else if (mode == 2) {
            // Builds the same indented body as createFromText from the escaped text, then a footer
            // with the escaped title and an optional cover.
            StringBuffer buffer = new StringBuffer();
            if (content != null) {
                // Text is HTML-escaped before newlines become div breaks, so "a<b\nc" yields
                // "<div>a&lt;b</div><div>c</div>" after the style rule.
                String text = TextUtils.htmlEncode(content).replaceAll("\n", "</div><div>");
                content = "<style>div{text-indent:2em;}</style>" + "<div>"
                        + text + "</div>";
                buffer.append(content);
            }

            if (!TextUtils.isEmpty(imageUrl)) {
                buffer.append("<div>").append("!<---- img replace ---->!")
                        .append("</div>");
            }

            // url becomes the source page for the id, or the site root when there is no sourceId
            // (a local book).
            if (!TextUtils.isEmpty(sourceId)) {
                url = "http://books.example/source/" + sourceId;
            } else {
                url = "http://books.example/";
            }

            buffer.append("<hr style=\"height:3px;border-width:0;color:#CCC;background-color:#CCC\"/>");
            buffer.append("<div style=\"color:#CCC\">").append("\u6765\u6E90\u4E66\u7C4D").append("</div>");
            // String.valueOf turns a null title into the text "null" instead of failing.
            buffer.append("<div>").append('\u300A').append(TextUtils.htmlEncode(String.valueOf(title))).append('\u300B').append("</div>");

            if (!TextUtils.isEmpty(coverUrl)) {
                buffer.append("<div>").append("<img src=\"").append(coverUrl).append("\"/>")
                        .append("</div>");
            }

            content = buffer.toString();
        } else if (mode == 3) {
            StringBuffer buffer = new StringBuffer();
            // The image goes first. coverUrl is the imageUrl given to createArticle, and a null
            // value would appear as src="null".
            buffer.append("<div>").append("<img src=\"").append(coverUrl).append("\"/>").append("</div>");

            // The chapter link needs both a Normal subscription and a non-customized article; for
            // example, subscription 12 and article 34 give ".../c/12/34". Otherwise the site root
            // is used.
            if (subscribe.getCustomizationType() == BlogSource.Normal && !article.isCustomization()) {
                url = "http://books.example/c/" + subscribe.getId() + "/" + article.getId();
            } else {
                url = "http://books.example/";
            }

            buffer.append("<hr style=\"height:3px;border-width:0;color:#CCC;background-color:#CCC\"/>");
            buffer.append("<div style=\"color:#CCC\">").append("\u6765\u81EA \u300A")
                    .append(TextUtils.htmlEncode(String.valueOf(subscribe.getTitle()))).append("\u300B\u7684 \u6587\u7AE0")
                    .append("</div>");
            buffer.append("<div>").append(TextUtils.htmlEncode(String.valueOf(article.getTitle()))).append("</div>");

            content = buffer.toString();
        } else {
            mode = 1;
        }

        fetchUrl();
    }

    /**
     * Set by createSource and createArticle, and read only by the mode 2 footer in execute.
     */
    String title;
}
