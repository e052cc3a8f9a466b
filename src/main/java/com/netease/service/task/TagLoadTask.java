/*
 * Runs one favorites operation per task, chosen by the numeric task id that a factory method sets:
 * full favorites sync (500), add (501), delete (502), recent download (504) and batched upload of
 * local changes (505). execute() builds a network request for that id. For guest accounts, or when
 * offline, it works on the local FavoriteDao and TmpArticleStore directly and reports success
 * itself. A non-null request is sent; otherwise the task finishes. onResponseParsed then applies
 * the server's answer to the same local stores, switched on the same id, while the 505 upload
 * keeps its pending entries in syncResult and resubmits itself until they are all sent.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.net.cache.CacheManager;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.settings.AppPrefs;
import com.netease.cache.CacheEntry;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.OkElement;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.FavoriteDao;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.DeviceUtils;
import com.netease.xml.AtomElement;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.entity.ByteArrayEntity;

public class TagLoadTask extends ProtocolRequest
{
    /**
     * Feed name for the image request; only newDownloadSync sets it and only fetchRecent reads it.
     */
    String name;

    /**
     * Account id used to key local favorites, passed to every protocol request and used as the
     * request salt.
     */
    String userId;
    String token;

    /**
     * Last request that execute handed to sendRequest.
     */
    BaseRequest netRequest;
    
    /**
     * Local favorites waiting to be uploaded by 505, loaded once when first null and shortened by
     * each fetchUnreadPage batch; deleteAll also reads it.
     */
    FeedResponse syncResult;
    /**
     * Item to add or delete; when it is null, article is used instead, and with both null a delete
     * becomes delete-all.
     */
    AtomEntry entry;
    Article article;

    /**
     * Uploads local favorite changes in batches; see fetchUnreadPage and onBackgroundMessage.
     */
    public static TagLoadTask newLocalSync(String uid, String token)
    {
        return new TagLoadTask(uid, token, 505);
    }

    public static TagLoadTask newArticleAdd(String uid, String token,Article article)
    {
        TagLoadTask task = new TagLoadTask(uid, token,  501);
        task.article = article;
        return task;
    }

    public static TagLoadTask newArticleDelete(String uid, String token,Article article)
    {
        TagLoadTask task = new TagLoadTask(uid, token,  502);
        task.article = article;
        return task;
    }

    public static TagLoadTask newFavoriteSync(String uid, String token)
    {
        return new TagLoadTask(uid, token,  500);
    }

    /**
     * Only this factory sets name, which fetchRecent needs.
     */
    public static TagLoadTask newDownloadSync(String name, String uid, String token)
    {
        TagLoadTask task = new TagLoadTask(uid,token,  504);
        task.name = name;
        return task;
    }

    /**
     * requestType goes to the superclass; every switch below compares getTaskId() with these same
     * constants.
     */
    private TagLoadTask(String uid, String token, int requestType)
    {
        super(requestType);
        userId = uid;
        this.token = token;
    }

    /**
     * Applies a parsed server reply to local storage, per task id; 500 falls through into 504's
     * save step.
     */
    @Override
    public void onResponseParsed(FeedResponse rhs)
    {
        Context context = ShareTextHelper.getContext();
        switch (getTaskId())
        {
        case 500:            //合并
            // Local favorites, with their unsynced changes, go in front of the server entries and
            // the page count grows by their number: a server count of 20 plus 3 local entries
            // gives 23.
            FeedResponse localResponse = loadLocal(userId, true);
            // The count attribute of the pris:favorite child, default 0, replaces the page count
            // when that child is present.
            AtomElement total = rhs.feed.getChild("pris:favorite");
            if ( total != null)
            {
                rhs.setPageCount(total.getInt("count", 0));
            }
            if(localResponse!=null){
                rhs.entries.addAll(0,localResponse.entries);
                rhs.setPageCount(rhs.getPageCount()+localResponse.entries.size());
            }
            // Empties the "-2" subscription in the temporary article store so the merged list
            // below replaces it instead of adding to it.
            TmpArticleStore.deleteArticlesBySubId(context, "-2");
            // fall through: the merged entries are marked and stored like a download
        case 504:
            // Every entry is marked read; the store is written only when there is at least one
            // entry.
            markRead(rhs);
            if (rhs.entries.size() > 0)
            {
                TmpArticleStore.saveAtomArticles(context, rhs.entries, null,true);
            }
            break;
        case 501:         //更新
        {
            // Ids of entries the server returned are marked favorited in TmpArticleStore; then
            // those ids and the ids of errors are passed to FavoriteDao.removeArticles for this
            // user.
            List<String> idList = new LinkedList<String>();
            for(AtomEntry entry:rhs.entries){
                idList.add(entry.getEntryId());
            }
            TmpArticleStore.setFavoritedByUids(context, idList, true);
            
            for(AtomEntry entry:rhs.entries){
                idList.add(entry.getEntryId());
            }
            for (ErrorElement error : rhs.errors)
            {
            	idList.add(error.getId());
            }
            FavoriteDao.removeArticles(context, userId, idList);
        }	
            break;
        case 502:      //清除
        {
            // Only ids the server confirmed in okResults lose their favorited mark.
            List<String> ids = new LinkedList<String>();
            for (OkElement e : rhs.okResults)
            {
                ids.add(e.getId());
            }
            TmpArticleStore.setFavoritedByUids(context, ids, false);
        }
            break;
        case 505:
        {
            // After an uploaded batch, the ids of every returned entry and every error are removed
            // from FavoriteDao for this user.
            List<String> ids = new LinkedList<String>();
            for(AtomEntry entry:rhs.entries){
                ids.add(entry.getEntryId());
            }
            for (ErrorElement error : rhs.errors)
            {
            	ids.add(error.getId());
            }
            FavoriteDao.removeArticles(context, userId, ids);
        }
            break;
        default:
            break;
        }
    }

    /**
     * Never returns null: an empty response when FavoriteDao gives null, else one holding the
     * favorites, each marked read first. syncChagnes is passed straight to
     * FavoriteDao.getFavorites.
     */
    FeedResponse loadLocal(String uid, boolean syncChagnes)
    {
        LinkedList<AtomEntry> favorites = FavoriteDao.getFavorites(
                ShareTextHelper.getContext(), uid, syncChagnes);
        FeedResponse response = null;
        if (favorites != null)
        {
            for (AtomEntry entry : favorites)
            {
                entry.setRead(true);
            }
            response = new FeedResponse(favorites);
        }
        else
        {
            response = new FeedResponse();
        }

        return response;
    }

    /**
     * Guests have no server list, so local favorites replace the "-2" set in the temporary store,
     * success is reported at once, and null is returned so execute finishes. Other users get a
     * background, silent list request salted with userId.
     */
    BaseRequest fetchFavorites()
    {
        BaseRequest request = null;
        if(ServiceFacade.getInstance().isGuest()){
            FeedResponse response = loadLocal(userId, true);
            if(response!=null){
                response.setPageCount(response.entries.size());
            }
            Context context = ShareTextHelper.getContext();
            TmpArticleStore.deleteArticlesBySubId(context, "-2");
            if (response.entries.size() > 0)
            {
                TmpArticleStore.saveAtomArticles(context, response.entries, null,true);
            }
             notifySuccess(getTaskId(), response);
        }else{
            request = ProtocolRequestFactory.createFavoriteListRequest(userId, token);
            request.setBackground(true);
            request.setSilent(true);
            request.setSalt(userId);
        }
        return request;
    }

    /**
     * Guests get an empty success and null; others get a background, silent image request for
     * name.
     */
    BaseRequest fetchRecent()
    {
        BaseRequest request = null;
        if(ServiceFacade.getInstance().isGuest()){
            notifySuccess(getTaskId(), new FeedResponse());
        }else{
            request = ProtocolRequestFactory.createImageRequest(name, userId, token);
            request.setBackground(true);
            request.setSilent(true);
            request.setSalt(userId);
        }
        return request;
    }

    /**
     * Appends one Atom entry for uid. Invalid items become a stub with just the escaped id and
     * title; valid ones are copied from the gzip cache entry keyed by AuthEncoder.encode(uid),
     * minus its xml declaration, because the enclosing document already has one. Returns false
     * when no cache entry exists or on any exception.
     */
    private boolean writeEntry(OutputStream output, String uid, String title,boolean isValid)
    {
        // A null title becomes empty text in the stub.
        if (null == title)
        {
            title = "";
        }
        try
        {
            if(!isValid){
                output.write(String.format("<entry><id>%s</id><title>%s</title></entry>",
                        AtomElement.escape(uid),
                        AtomElement.escape(title)).getBytes());
                return true;
            }
            CacheEntry entry = CacheManager.getEntry(AuthEncoder.encode(uid), false);
            if (entry != null)
            {
                GZIPInputStream input = new GZIPInputStream(entry.openStream());
                byte[] buffer = new byte[2048];

                // skip the cached document's xml declaration
                input.read(buffer, 0, "<?xml version=\"1.0\" encoding=\"utf-8\"?>".length());
                int count;
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                while ((count = input.read(buffer)) >= 0)
                {
                    output.write(buffer, 0, count);
                }
                input.close();
                // The cache entry is released only after its stream is closed.
                entry.release();
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the favorite-add POST body by splicing entries into the user's protocol document just
     * before its last tag. Example: for a document ending in "</feed>", pos points at that tag;
     * the xml declaration and everything before it are written, then the entries, then "</feed>".
     * In list mode each entry is written whatever writeEntry returns; a single article that fails
     * to write reports failure and yields null.
     */
    private BaseRequest buildPostRequest(LinkedList<AtomEntry> articles,
            Article article)
    {
        PrisRequest request = ProtocolRequestFactory.createFavoriteAddRequest(userId, token);

        String document = ProtocolRequestFactory
                .parseDocument(userId).toString();
        int pos = document.lastIndexOf('<');
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try
        {
            output.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>".getBytes());
            output.write(document.substring(0, pos).getBytes());
            document = document.substring(pos);
            if (null != articles)
            {
                for (AtomEntry entry : articles)
                {
                    // For list entries, isFlag4 decides between cached full content and a stub.
                    writeEntry(output, entry.getEntryId(), entry.getTitleText(),entry.isFlag4());
                }
            }

            else if (null != article)
            {
                // A single article is read from cache only when its alternate link is empty;
                // otherwise it is written as a stub.
                if (!writeEntry(output, article.getId(), article.getTitle(),TextUtils.isEmpty(article.getLink_Alernate())))
                {
                    notifyFailure(0, null);
                    return null;
                }
            }

            output.write(document.getBytes());
            output.close();
        }
        catch (Exception e)
        {
            // After an exception the body holds whatever was written so far, and the request is
            // still returned.
            e.printStackTrace();
        }

        ByteArrayEntity body = new ByteArrayEntity(output.toByteArray());
        request.setEntity(body);

        return request;
    }

    /**
     * Sends the next batch of pending local favorites; each call takes entries from the front of
     * syncResult.
     */
    BaseRequest fetchUnreadPage()
    {
        if (null == syncResult)
        {
            // Loaded without sync changes, and only once, so later runs keep working on the same
            // shrinking list.
            syncResult = loadLocal(userId, false);
        }

        // Nothing left to send: success with no response and a null request, so execute finishes.
        if (null == syncResult.entries || 0 == syncResult.entries.size())
        {
            notifySuccess(0, null);
            return null;
        }
        else
        {
            // ndx stays 0, so every batch starts at the head of the remaining list.
            int count = syncResult.entries.size(), index = 0, matches = 0, ndx = 0;

            FeedResponse response = new FeedResponse();

            // take entries up to the fourth flagged one
            for (index = 0; index < count; ++index)
            {
                if (syncResult.entries.get(index).isFlag4())
                {
                    matches++;
                    if (matches > 3)
                    {
                        break;
                    }
                }
            }
            // Example: with flags on entries 1, 3, 4 and 6 of ten, the fourth match breaks at
            // index 6, so entries 0 to 5 (three of them flagged) are taken; with fewer than four
            // flags, index reaches count and all are taken.
            List<AtomEntry> article = syncResult.entries.subList(ndx, index);

            response.entries.addAll(article);
            // Clearing the subList view removes the taken entries from syncResult itself, which is
            // how the next run starts at the following batch.
            article.clear();

            // The batch is written in the reverse of its local order.
            Collections.reverse(response.entries);

            return buildPostRequest(response.entries, null);
        }

    }

    /**
     * Saves the item locally and marks it favorited before any network work, then reports success
     * with a response holding the entry, or a bare entry carrying only the article id.
     */
    BaseRequest addArticle()
    {
        Context context = ShareTextHelper.getContext();
        if(ServiceFacade.getInstance().isGuest()){
            FeedResponse response = new FeedResponse();
            if (entry != null)
            {
                FavoriteDao.saveAtomEntry(context, userId, entry);
                TmpArticleStore.setFavoritedByUid(context, entry.getEntryId(), true);
                response.entries.add(entry);
            }
            else
            {
                FavoriteDao.saveArticle(context, userId, article);
                TmpArticleStore.setFavoritedById(context, article, true);
                AtomEntry entry_ = new AtomEntry();
                entry_.setEntryId(article.getId());
                response.entries.add(entry_);
            }
            // Only guest adds change the anonymous favorite count, by one per add.
            AppPrefs.setAnonymousFavoriteCount(AppPrefs.getAnonymousFavoriteCount() + 1);
            notifySuccess(getTaskId(),response);
        }else{
            FeedResponse response = new FeedResponse();

            if (entry != null)
            {
                FavoriteDao.saveAtomEntry(
                        ShareTextHelper.getContext(), userId, entry);
                TmpArticleStore.setFavoritedByUid(context, entry.getEntryId(),
                        true);
                response.entries.add(entry);
            }
            else
            {
                FavoriteDao.saveArticle(
                        ShareTextHelper.getContext(), userId, article);
                TmpArticleStore.setFavoritedById(context, article, true);
                AtomEntry entry_ = new AtomEntry();
                entry_.setEntryId(article.getId());
                response.entries.add(entry_);
            }
            // Success is reported from the local save; the POST is built only when connected,
            // otherwise null is returned and execute finishes.
            notifySuccess(getTaskId(),response);
            if (DeviceUtils.isConnected(context)){
                if(entry != null){
                    // An entry is wrapped as an Article so buildPostRequest takes its
                    // single-article path.
                    return buildPostRequest(null,new Article(entry, 2));
                }else{
                    return buildPostRequest(null,article);
                }
            }
        }
        return null;
    }

    /**
     * Guests update local storage and report every syncResult entry as an ok result; other users
     * get an upload request built from syncResult.
     */
    BaseRequest deleteAll()
    {
        Context context = ShareTextHelper.getContext();
        if(ServiceFacade.getInstance().isGuest()){
            //--处理离线帐号本地数据库
            FavoriteDao.saveAtomEntries(context, userId, syncResult.entries);
            for (AtomEntry e : syncResult.entries)
            {
                TmpArticleStore.setFavoritedByUid(context, e.getEntryId(), false);
            }

            //--通知UI
            FeedResponse response = new FeedResponse();
            for (AtomEntry e : syncResult.entries)
            {
                OkElement ok = new OkElement();
                ok.setId(e.getEntryId());
                response.okResults.add(ok);
            }
            notifySuccess(getTaskId(),response);
            return null;
        }else{
            return ProtocolRequestFactory.createUploadRequest(syncResult, userId, token);
        }
    }

    /**
     * Deletes one item; its id comes from entry when set, else from article.
     */
    BaseRequest deleteArticle()
    {
        Context context = ShareTextHelper.getContext();
        String uid = null;
        if (null != entry)
        {
            uid = entry.getEntryId();
        }
        else
        {
            uid = article.getId();
        }
        // Guests: remove locally, clear the favorited mark, report success; no request.
        if(ServiceFacade.getInstance().isGuest()){
            FavoriteDao.removeArticle(context, userId, uid);
            if(article!=null){
                TmpArticleStore.setFavoritedById(context, article, false);
            }else{
                TmpArticleStore.setFavoritedByUid(context, uid, false);
            }
            FeedResponse response = applySettingsJson(uid);
            notifySuccess(getTaskId(),response);
            return null;
        }else{
            // The entry and article branches below do the same steps. Connected: remove the row,
            // clear the mark, and return a payload request whose okResults onResponseParsed's 502
            // branch handles.
            if (null != entry)
            {
                if(DeviceUtils.isConnected(ShareTextHelper.getContext())){
                    FavoriteDao.removeArticle(context, userId, uid);
                    if(article!=null){
                        TmpArticleStore.setFavoritedById(context, article, false);
                    }else{
                        TmpArticleStore.setFavoritedByUid(context, uid, false);
                    }
                    return ProtocolRequestFactory.createPayloadRequest(uid, userId,
                            token);
                }else{
                    // Offline: FavoriteDao.deleteArticle decides; only when it returns true is the
                    // mark cleared and success reported, otherwise failure with code 0.
                    if (FavoriteDao.deleteArticle(context, userId, uid))
                    {
                        if(article!=null){
                            TmpArticleStore.setFavoritedById(context, article, false);
                        }else{
                            TmpArticleStore.setFavoritedByUid(context, uid, false);
                        }
                        FeedResponse response = applySettingsJson(uid);
                        notifySuccess(getTaskId(),response);
                    }
                    else
                    {
                        notifyFailure(0, null);
                    }
                }
            }
            else
            {
                if(DeviceUtils.isConnected(ShareTextHelper.getContext())){
                    FavoriteDao.removeArticle(context, userId, uid);
                    if(article!=null){
                        TmpArticleStore.setFavoritedById(context, article, false);
                    }else{
                        TmpArticleStore.setFavoritedByUid(context, uid, false);
                    }
                    return ProtocolRequestFactory.createPayloadRequest(uid, userId,
                            token);
                }else{
                    if (FavoriteDao.deleteArticle(context, userId, uid))
                    {
                        if(article!=null){
                            TmpArticleStore.setFavoritedById(context, article, false);
                        }else{
                            TmpArticleStore.setFavoritedByUid(context, uid, false);
                        }
                        FeedResponse response = applySettingsJson(uid);
                        notifySuccess(getTaskId(),response);
                    }
                    else
                    {
                        notifyFailure(0, null);
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Builds a one-item okResults response with the id of entry when set, else of article,
     * matching what the 502 branch of onResponseParsed reads.
     */
    private FeedResponse applySettingsJson(String uid){
        FeedResponse response = new FeedResponse();
        OkElement ok = new OkElement();
        ok.setId((null != entry ? entry.getEntryId() : article.getId()));
        response.okResults.add(ok);
        return response;
    }

    /**
     * Builds the request for this task id and sends it, or finishes when the chosen method
     * returned null.
     */
    @Override
    public void execute()
    {
        BaseRequest request = null;
        
        // Until PrisConfig.ensureLoaded() succeeds, the task only registers as a ServiceFacade
        // observer and neither sends nor finishes.
        if (!PrisConfig.ensureLoaded())
        {
            ServiceFacade.getInstance().addObserver(this);
        }
        else
        {
            switch (getTaskId())
            {
            case 500:
                request = fetchFavorites();
                break;
            case 505:
                // Guests have nothing to upload, so request stays null and the task finishes.
                if(!ServiceFacade.getInstance().isGuest()){
                    request = fetchUnreadPage();
                }
                break;
            case 501:
                // An add needs an item; with none it fails with code 0 and then finishes.
                if(null == entry && null == article){
                    notifyFailure(0, null);
                }else{
                    request = addArticle();
                }
                break;
            case 502:
                // A delete with neither entry nor article removes everything in syncResult.
                if (null == entry  && null == article){
                    request = deleteAll();
                }
                else{
                    request = deleteArticle();
                }
                    
                break;
            case 504:
                request = fetchRecent();
                break;
            }

            // Every branch that reported its result locally returns null, which leads to finish()
            // here.
            if (null != request)
            {
                netRequest = request;
                sendRequest(netRequest);
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * For a full sync, any message is answered from local favorites alone: they are marked read,
     * replace the "-2" set in the temporary store, and are reported as success. Add tasks ignore
     * messages; all other ids go to the superclass.
     */
    @Override
    protected void onMessage(int message, Object param)
    {
        if (getTaskId() == 500)
        {
            FeedResponse response = loadLocal(userId, true);
            if (response != null)
            {
                markRead(response);
                Context context = ShareTextHelper.getContext();
                TmpArticleStore.deleteArticlesBySubId(context, "-2");
                if (response.entries.size() > 0)
                {
                    TmpArticleStore.saveAtomArticles(context, response.entries, null,true);
                }
                notifySuccess(0, response);
            }
        }
        else if (getTaskId() != 501)
        {
            super.onMessage(message, param);
        }
    }

    /**
     * The 505 upload queues itself again on its manager while syncResult still holds entries; add
     * tasks ignore these messages, and other ids go to the superclass.
     */
    @Override
    protected void onBackgroundMessage(int message, Object param)
    {
        if (getTaskId() == 505)
        {
            // queue again while local entries remain to be sent
            if (syncResult.entries.size() > 0)
            {
                this.getManager().submit(this);
            }
        }
        else if (getTaskId() != 501)
        {
            super.onBackgroundMessage(message, param);
        }

    }

    /**
     * Sets every entry in the response as read, in place.
     */
    private void markRead(FeedResponse response)
    {
        for(AtomEntry entry : response.entries){
            entry.setRead(true);
        }
    }
}
