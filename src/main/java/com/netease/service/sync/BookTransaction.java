/*
 * Runs one book-service operation, chosen by a task id that the static factories fix at creation.
 * For most ids, execute sends a protocol request through deliver, and the DeliveryTask picked by
 * createDelivery or createBroadcastDelivery parses the reply. Id 309 instead opens a local file,
 * saves its metadata and cover, and starts a SubscribeSyncTask, while id 1620 starts a download of
 * a CSS archive. Sub-task outcomes return through onSubTaskSuccess and onSubTaskFailure, which
 * unzip the archive or report the result. BookResponseTask and the failure reports read the
 * constructor's fields and the bookId that an import replaces.
 */
package com.netease.service.sync;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.BookSources;
import com.netease.pris.book.manager.DocParser;
import com.netease.pris.book.manager.EpubFileParser;
import com.netease.pris.book.manager.HtmlParser;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.manager.ParsedBookManager;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.manager.TxtBookManager;
import com.netease.pris.book.manager.XhtmlBookLoader;
import com.netease.pris.book.model.ParsedBookInfo;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.stat.ActionTracker;
import com.netease.service.task.CompositeTask;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.SubscribeSyncTask;
import com.netease.service.task.TaskItem;
import com.netease.zip.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTransaction extends CompositeTask
{
    /**
     * Passed to the book-live request, to the subscribe-sync sub-task and to BookDao when bought
     * chapters are marked paid.
     */
    String   sourceName;
    
    String   sourceUrl;
    
    AtomEntry       localBook;
    
    Subscribe       subscribe;
    
    /**
     * Taken from the constructor's any argument and replaced by the file hash during a local
     * import. Failure reports and the ServiceRecord name use whichever value is current.
     */
    String   bookId;
    
    /**
     * Request input whose expected type depends on the task id: String[] for 1601, 1607 and 1610,
     * UploadTask for 1608 and 1609, a file path for 309, and a string for 1621 and 1622.
     */
    Object         payload;
    
    /**
     * Set only by createWifiImport, and it changes nothing but the mode logged after an import.
     */
    boolean useWifi;
    
    public static BookTransaction createFetchBook(String sourceName, String sourceUrl, String bookId)
    {
        // The book id travels as the any argument, so the constructor stores it in bookId.
        return new BookTransaction(sourceName, sourceUrl, null, bookId, 1600);
    }
    
    public static BookTransaction createFetchBooks(String sourceName, String sourceUrl, Object data)
    {
        // data should be a String[] of ids or null, because execute casts it that way for id 1601.
        return new BookTransaction(sourceName, sourceUrl, data, null, 1601);
    }

    public static BookTransaction createQueryBooks(String sourceName, String sourceUrl, Object data)
    {
        return new BookTransaction(sourceName, sourceUrl, data, null, 1610);
    }

    public static BookTransaction createBookInfo(String sourceName, String sourceUrl)
    {
        return new BookTransaction(sourceName, sourceUrl, null, null, 1619);
    }

    public static BookTransaction createCssFetch(String sourceName, String sourceUrl)
    {
        return new BookTransaction(sourceName, sourceUrl, null, null, 1620);
    }

    public static BookTransaction createFetchBookByUrl(String sourceName, String sourceUrl, String bookUrl)
    {
        // Id 1621 sends bookUrl to createBonusRequest, and JsonResultTask parses the reply.
        return new BookTransaction(sourceName, sourceUrl, bookUrl, null, 1621);
    }

    public static BookTransaction createSubscribe(String sourceName, String sourceUrl, UploadTask task, Subscribe subscribe)
    {
        // The Subscribe supplies bookId, and the UploadTask becomes the payload that
        // BookResponseTask checks after a purchase reply.
        return new BookTransaction(sourceName, sourceUrl, task, subscribe, 1609);
    }
    
    public static BookTransaction createLocalImport(String sourceName, String sourceUrl, String filePath)
    {
        return new BookTransaction(sourceName, sourceUrl, filePath, null, 309);
    }
    
    public static BookTransaction createWifiImport(String sourceName, String sourceUrl, String filePath)
    {
        // Same import as createLocalImport; only the logged mode differs.
        BookTransaction t =  new BookTransaction(sourceName, sourceUrl, filePath, null, 309);
        t.useWifi = true;
        return t;
    }
    
    /**
     * The runtime type of any decides which fields are filled. A null or any other type leaves
     * bookId, localBook and subscribe unset.
     */
    protected BookTransaction(String sourceName, String sourceUrl, Object data, Object any, int taskId)
    {
        super(taskId);
        this.sourceName = sourceName;
        this.sourceUrl = sourceUrl;
        this.payload = data;
        if (any != null)
        {
            if (any instanceof AtomEntry)
            {
                localBook = (AtomEntry)any;
                bookId = localBook.getEntryId();
            }
            else if (any instanceof String)
            {
                bookId = (String)any;
            }
            else if (any instanceof Subscribe)
            {
                subscribe = (Subscribe)any;
                bookId = subscribe.getId();
            }
        }
    }
    
    @Override
    public void execute()
    {
        // Without a configured book URL, execute only registers with ServiceFacade as an observer
        // and sends nothing. Ids 309 and 1620 return early because their work runs as sub-tasks
        // rather than through deliver.
        Object req = null;
        
        if (PrisConfig.getBookUrl() == null) 
        {
            ServiceFacade.getInstance().addObserver(this);
        }
        else
        {
            switch (getTaskId())
            {
                case 309:
                    applySettingsJson((String)payload);
                    return;
                case 1600:
                    req = ProtocolRequestFactory.createBookInfoRequest(bookId);
                    break;
                case 1622:
                    req = new PrisRequest((String)payload);
                    break;
                case 1601: 
                    // For ids that cast payload, a payload of another type fails here with
                    // ClassCastException.
                    req = ProtocolRequestFactory.createBookUpdatedRequest(payload != null ? (String[])payload : null);
                    break;
                case 1607:
                    req = ProtocolRequestFactory.createBatchRequest(bookId, payload != null ? (String[])payload : null);
                    break;
                case 1610:
                    req = ProtocolRequestFactory.createCanBuyStatusRequest(payload != null ? (String[])payload : null);
                    break;
                case 1608:
                    req = ProtocolRequestFactory.createDpcRequest(payload != null ? (UploadTask)payload : null);
                    break;
                case 1619:
                    req = ProtocolRequestFactory.createBookLiveRequest(sourceName, sourceUrl);
                    break;
                case 1620: 
                    fetchBookCss();
                    return;
                case 1609:
                    req = ProtocolRequestFactory.createBuyBookRequest(payload != null ? (UploadTask)payload : null);
                    break;
                case 1621:
                    req = ProtocolRequestFactory.createBonusRequest((String)payload);
                    break;  
            }
            // An id with no case leaves req null, which is reported as failure 10006 with the book
            // id before the task finishes.
            if (req != null)
            {
                deliver(req);
            }
            else
            {
                Logger.error("PRISTransactionBook", "onTransact():request is null");
                notifyFailure(10006, bookId);
                finish();
            }
        }
    }
    
    /**
     * Imports the file at filePath. It hashes the file into bookId, reads metadata with the first
     * parser that accepts the type, writes a JSON detail and a cover, logs the import and hands a
     * new Subscribe to a SubscribeSyncTask. If a parser yields no info, the import stops with a
     * failure. If no parser accepts the type, the import continues without metadata.
     */
    private void applySettingsJson(String filePath)
    {
        String uid = TocCache.fileHash(filePath);
        bookId = uid;
        
        // Splits the path after its last slash. "/sdcard/books/Tale.EPUB" gives fullName
        // "Tale.EPUB", simpleName "Tale" and extension "EPUB", which is lowercased later. A
        // trailing dot, as in "Tale.", keeps the whole name and sets no extension.
        int idx1 = filePath.lastIndexOf("/");
        String fullName = null;
        String simpleName = null;
        String extension = null;
        if (idx1 < filePath.length())
        {
            fullName = filePath.substring(idx1 + 1);
            int idx2 = fullName.lastIndexOf(".");
            if (idx2 < fullName.length() - 1)
            {
                simpleName = fullName.substring(0, idx2);
                extension = fullName.substring(idx2 + 1);
            }
            else
            {
                simpleName = fullName;
            }
        }
        
        String bookAuthor = "";
        MimeType mime = MimeType.fromFileName(fullName);

        BookDataSource manager = findManager(mime, MimeType.TARGET, BookSources.SOURCE_LOCAL);

        ParsedBookInfo bookInfo = null;
        if (manager != null)
        {
            try
            {
                manager.openBook(filePath, null, uid, true, true);
                bookInfo = manager.getCurrentBook();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Logger.error("PRISTransactionBook", "doAddLocalBook(), Exception:" + ex.getMessage());
                bookInfo = null;
            }
            finally
            {
                // Runs whether opening succeeded or threw, so the parser is always closed once
                // chosen.
                if (manager != null)
                {
                    manager.close();
                }
            }
            if (bookInfo == null)
            {
                // The failure detail is "bookId,filePath", where bookId is already the hash, and
                // no sync sub-task is started.
                notifyFailure(0, bookId + "," + filePath);
                return;
            }
        }

        // For a PDF with pages, bookInfo is replaced by a fresh ParsedBookInfo that holds only a
        // 200x200 render of page 0 as its cover.
        if (mime.equals(MimeType.PDF))
        {
            try {
                PDFCore core = new PDFCore(filePath);
                if (core.countPages() > 0) {
                    Bitmap bt = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                    core.drawPage(0, bt, 200, 200, 0, 0, 200, 200);
                    bookInfo = new ParsedBookInfo();
                    bookInfo.setCover(bt);
                }
            } catch (Exception ex) {
                // A rendering failure is only printed, leaving whatever bookInfo the parser
                // produced.
                ex.printStackTrace();
            }
        }
        
        if (extension != null)
        {
            extension = extension.toLowerCase();
        }
        // Built from the hash as id, the path, the lowercased extension and the name without its
        // extension.
        Subscribe sub = new Subscribe(bookId, filePath, extension, simpleName, null);
        if (bookInfo != null)
        {
            // build the local book's json detail
            JSONObject json = new JSONObject();
            try
            {
                // Only non-empty strings become JSON keys, so missing metadata leaves a key out
                // rather than storing an empty value.
                if (bookInfo.getTitle() != null && bookInfo.getTitle().length() > 0)
                {
                    json.put("title", bookInfo.getTitle());
                }
                if (bookInfo.getSubject() != null && bookInfo.getSubject().length() > 0)
                {
                    json.put("subject", bookInfo.getSubject());
                }
                if (bookInfo.getPublisher() != null && bookInfo.getPublisher().length() > 0)
                {
                    json.put("publisher", bookInfo.getPublisher());
                }
                if (bookInfo.getAuthors() != null)
                {
                    List authors = bookInfo.getAuthors();    
                    // Authors are joined with single spaces, so ["A", "B"] gives "A B". The same
                    // string is logged later, and an empty list still writes author as "".
                    for (int i = 0; i < authors.size(); ++i)
                    {
                        if (i == 0)
                        {
                            bookAuthor = (String)authors.get(i);
                        }
                        else
                        {
                            bookAuthor += " " + (String)authors.get(i);
                        }
                    }
                    json.put("author", bookAuthor);
                }
                if (bookInfo.getSummary() != null && bookInfo.getSummary().length() > 0)
                {
                    json.put("summary", bookInfo.getSummary());
                }
                // size is the file length in bytes, written as a string.
                json.put("size", String.valueOf(new File(filePath).length()));
            }
            catch (JSONException e)
            {
                // A JSONException drops only the keys not yet written, and the partial object is
                // still stored.
                e.printStackTrace();
            }
            sub.setLocalBookDetail(json.toString());
            
            if (bookInfo.getCover() != null)
            {
                String coverPath = CacheManager.getCoverDir();
                File folder = new File(coverPath);
                if (!folder.exists())
                {
                    folder.mkdirs();
                }
                // The cover file name is the hash appended directly to the cover directory path.
                // Any earlier file with that name is deleted first, so each import writes a fresh
                // image.
                coverPath += uid;
                File file = new File(coverPath);
                if (file.exists())
                {
                    file.delete();
                }
                Bitmap cover = bookInfo.getCover();
                FileOutputStream fOut = null;
                try 
                {
                    fOut = new FileOutputStream(coverPath);
                    cover.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (fOut != null) {
							fOut.close();
						}
                    }
                    catch (Exception ex1) 
                    {}
                }
                if (cover != null)
                {
                    // Recycling frees the bitmap's pixels once they are written, so the cover must
                    // not be used from bookInfo afterwards.
                    cover.recycle();
                }
            }
        }
        // Records how the file arrived, logged as event 4108 with title, publisher and author.
        String mode = "sdcard";
        if (useWifi)
        {
            mode = "wifi";
        }
        ActionTracker.logEvent(4108, sub.getTitle(), sub.getBookPublisher(), mode, bookAuthor);
        // The sync sub-task's outcome comes back through onSubTaskSuccess or onSubTaskFailure
        // while the task id is 309.
        startTask(SubscribeSyncTask.ofSubscribe(sourceName, sourceUrl, sub));
    }

    private void fetchBookCss()
    {
        // Builds a GET URL for the CSS archive carrying platform, SDK, app version, machine id,
        // model and screen resolution, then downloads it as an ImageLoadTask sub-task.
        // onSubTaskSuccess unzips the result.
        String url = PrisConfig.getBookUrl() + "/getBookCSS.atom";
        Context thiz = ShareTextHelper.getContext();
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        params.add(new BasicNameValuePair("_pf", "android"));
        params.add(new BasicNameValuePair("_sdk", String.valueOf(PrisDeviceInfo.getSdkVersion())));
        params.add(new BasicNameValuePair("_pv", PrisDeviceInfo.getAppVersion(thiz)));
        params.add(new BasicNameValuePair("_mid", DensityUtil.getMachineId(thiz)));
        params.add(new BasicNameValuePair("_model", Build.MODEL));
        params.add(new BasicNameValuePair("_res", ScreenUtils.getScreenResolution(thiz)));

        // URLEncodedUtils.format joins the pairs as name=value with & and encodes them as UTF-8,
        // giving for example ?_pf=android&_sdk=... .
        url += "?" + URLEncodedUtils.format(params, "utf-8");
        
        startTask(ImageLoadTask.createProtocol(url));
    }
    
    @Override
    public DeliveryTask createDelivery(Object target, int serial, int reason)
    {
        // Chooses the reply parser by task id; 1600 and any unlisted id use the default delivery.
        // createBroadcastDelivery keeps the same mapping for several listeners, so a new id must
        // be added to both.
        switch (getTaskId())
        {
            case 1601: 
                return new BookUpdateTask(this, this, target, serial, reason);
            case 1607: 
            case 1608:
            case 1609:
            case 1610:
                return new BookResponseTask(this, this, target, serial, reason);
            case 1619:
                return new MimeSyncTask(this, this, target, serial, reason);
            case 1621:
            case 1622:
                return new JsonResultTask(this, this, target, serial, reason);
            default: 
                return super.createDelivery(target, serial, reason);
        }
    }

    @Override
    public DeliveryTask createBroadcastDelivery(Vector<CallbackTask> tasks, Object target, int serial, int reason)
    {
        switch (getTaskId())
        {
            case 1601: 
                return new BookUpdateTask(this, tasks, target, serial, reason);
            case 1607: 
            case 1608:
            case 1609:
            case 1610:
                return new BookResponseTask(this, tasks, target, serial, reason);
            case 1619:
                return new MimeSyncTask(this, tasks, target, serial, reason);
            case 1621:
            case 1622:
                return new JsonResultTask(this, tasks, target, serial, reason);
            default: 
                return super.createBroadcastDelivery(tasks, target, serial, reason);
        }
    }
    
    @Override
    public void onSubTaskSuccess(int id, int serial, int resultCode, Object result)
    {
        switch (getTaskId())
        {
            case 1620: 
                // The loaded file is treated as a zip and expanded into the CSS cache directory,
                // which is created if absent. An IOException is only printed.
                if (result != null && result instanceof TaskItem)
                {
                    TaskItem task = (TaskItem)result;
                    if (task.loader != null && task.loader.getFilePath() != null)
                    {
                        try
                        {
                            File cssFolder = new File(CacheManager.getCssDir());
                            if (!cssFolder.exists())
                            {
                                cssFolder.mkdirs();
                            }
                            File zipFile = new File(task.loader.getFilePath());
                            ZipUtils.unzip(zipFile, cssFolder);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 309: 
                // Only a success carrying serial 309 is reported upward, with the sub-task's
                // result as data.
                if (serial == 309)
                {
                    notifySuccess(0, result);
                }
                break;
            default: 
                break;
        }
    }
    
    @Override
    public void onSubTaskFailure(int id, int serial, int resultCode, Object result)
    {            
        // A serial of 309 reports the import failure with code 0 and detail "bookId,filePath". Any
        // other serial reports the sub-task id as the failure code.
        if (serial == 309)
        {
            notifyFailure(0, bookId + "," + (String)payload);
        }
        else
        {
            notifyFailure(id, bookId);
        }
    }

    /**
     * Tries EpubFileParser, TxtBookManager, HtmlParser, ParsedBookManager, XhtmlBookLoader and
     * DocParser in that order. It returns the first whose canConvert accepts the source type,
     * target type and source, or null when none does, so order matters when several would accept.
     */
    private BookDataSource findManager(MimeType srcMime, MimeType desMime, String source)
    {
        // try each parser in turn until one accepts the conversion
        BookDataSource manager = new EpubFileParser();
        if (!manager.canConvert(srcMime, desMime, source))
        {
            manager = new TxtBookManager();
            if (!manager.canConvert(srcMime, desMime, source))
            {
                manager = new HtmlParser();
                if (!manager.canConvert(srcMime, desMime, source))
                {
                    manager = new ParsedBookManager();
                    if (!manager.canConvert(srcMime, desMime, source))
                    {
                        manager = new XhtmlBookLoader();
                        if (!manager.canConvert(srcMime, desMime, source))
                        {
                            manager = new DocParser();
                            if (!manager.canConvert(srcMime, desMime, source))
                            {
                                manager = null;
                            }
                        }
                    }
                }
            }
        }
        return manager;
    }
}
