/*
 * Uploads local shelf books to the server as a chain of child requests, one request object per
 * stage, each registered through transferStateTo so all share one listener list and
 * UploadProgress. A type 81 request sizes the books and, unless a run is active, queues a type 80
 * check that picks the next pending shelf item. Each book then goes through init (whole-file and
 * block MD5s), one data request per block, cover resource, info and subscription steps, with
 * onChildFinished and onChildFailed dispatching each child's result by type. The static uploading
 * and allCancelled flags are shared by every instance.
 */
package com.netease.service.sync;

import android.content.Context;
import android.util.FloatMath;

import com.netease.Log.Logger;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.http.multipart.ContentPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.FormField;
import com.netease.http.multipart.MultipartEntity;
import com.netease.http.multipart.StreamPart;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.data.LBookInfo;
import com.netease.pris.social.request.CompositeRequest;
import com.netease.service.task.ServiceFacade;
import com.netease.service.task.SubscribeSyncTask;
import com.netease.streamstats.ByteCountListener;
import com.twmacinta.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUploader
    extends CompositeRequest
    implements ByteCountListener
{
    static boolean uploading = false; //lock against duplicate transact

    /**
     * Global cancel switch set by cancelAll; isCancelled ORs it with each instance's own cancel
     * state, so one call stops every uploader at its next check.
     */
    static boolean allCancelled = false;

    /**
     * Block length in bytes (2 MiB) used to split a file in buildInitRequest; a 5 MiB file yields
     * blocks of 2, 2 and 1 MiB.
     */
    static int BLOCK_SIZE = 2 * 1024 * 1024;

    /**
     * Set only by createScan; makes uploadPendingBooks take failed shelf items from the store
     * instead of pendingBooks.
     */
    private boolean fromScan = false;

    /**
     * Books given to createForBooks; written to the shelf store in uploadPendingBooks, after which
     * the store, not this list, decides which book is uploaded next.
     */
    private List<BookDownloadInfo> pendingBooks;

    private List<ProcessListener> listeners;

    /**
     * Book this request works on, passed to each stage's child by the factories; the same object
     * is mutated (size, hashes, tags, cover, status) as it moves through the stages.
     */
    private BookDownloadInfo currentBook;

    /**
     * Position in currentBook.tags of the block last sent; reset in onInitMessage and advanced in
     * onBlockAckMessage, so it lives on the request that receives the block acknowledgements.
     */
    private int blockIndex = 0;

    /**
     * Created only in uploadPendingBooks and otherwise received from the parent through
     * transferStateTo, so every request of a run updates the same counters.
     */
    private UploadProgress progress;

    /**
     * Tag of the single block a type 83 request sends; used as the key into currentBook.timestamps
     * and currentBook.counts.
     */
    private String blockMd5;

    public BookUploader(int requestType)
    {
        super(requestType);
    }

    /**
     * Entry point for an explicit list of books; as type 81 it runs uploadPendingBooks when
     * executed.
     */
    public static BookUploader createForBooks(List<ProcessListener> listeners, List<BookDownloadInfo> pendingBooks)
    {
        BookUploader uploader = new BookUploader(81);
        uploader.pendingBooks = pendingBooks;
        uploader.listeners = listeners;
        return uploader;
    }

    /**
     * Entry point that re-queues shelf items that previously failed instead of taking a list.
     */
    public static BookUploader createScan(List<ProcessListener> listeners)
    {
        BookUploader uploader = new BookUploader(81);
        uploader.listeners = listeners;
        uploader.fromScan = true;
        return uploader;
    }

    /**
     * Type 80 request whose execute goes straight to uploadNextBook.
     */
    public static BookUploader createCheck()
    {
        return new BookUploader(80);
    }

    /**
     * Each stage factory creates a request for one stage carrying the book; listeners and progress
     * are added afterwards by transferStateTo.
     */
    private static BookUploader createInit(BookDownloadInfo currentBook)
    {
        BookUploader uploader = new BookUploader(82);
        uploader.currentBook = currentBook;
        return uploader;
    }

    /**
     * The block tag picks which slice of the file this data request sends.
     */
    private static BookUploader createData(BookDownloadInfo currentBook, String blockMd5)
    {
        BookUploader uploader = new BookUploader(83);
        uploader.currentBook = currentBook;
        uploader.blockMd5 = blockMd5;
        return uploader;
    }

    private static BookUploader createInfo(BookDownloadInfo currentBook)
    {
        BookUploader uploader = new BookUploader(84);
        uploader.currentBook = currentBook;
        return uploader;
    }

    private static BookUploader createResource(BookDownloadInfo currentBook)
    {
        BookUploader uploader = new BookUploader(85);
        uploader.currentBook = currentBook;
        return uploader;
    }

    /**
     * Hands the shared listener list and progress counter to the next stage and registers it as a
     * child of this request, so its result arrives in this object's onChildFinished or
     * onChildFailed. The child's currentBook is set by its factory, not here.
     */
    private void transferStateTo(BookUploader uploader)
    {
        uploader.listeners = this.listeners;
        uploader.progress = this.progress;

        addRequest(uploader);
    }

    /**
     * Dispatches on the task type given to the constructor: 80 and 81 do their work directly and
     * return, while 82 to 85 build an HTTP request and send it. A build method that returns null
     * has already reported success or failure itself, so nothing is sent.
     */
    @Override
    public void execute()
    {
        BaseRequest request = null;

        // Checked before any work, so a request queued before cancelAll fails with code 10005 and
        // finishes without touching the network.
        if (isCancelled())
        {
            notifyFailure(10005, null);
            finish();
            return;
        }

        switch (getTaskId())
        {
        case 80:
            uploadNextBook();
            return;

        case 81:
            uploadPendingBooks();
            return;

        case 82:
            request = buildInitRequest();
            break;

        case 83:
            request = buildDataRequest();
            break;

        case 85:
            request = buildResourceRequest();
            break;

        case 84:
            request = buildInfoRequest();
            break;
        }

        if (request != null)
        {
            sendRequest(request);
        }
    }

    public static boolean isUploading()
    {
        return uploading;
    }

    @Override
    public boolean isCancelled()
    {
        return super.isCancelled() || allCancelled;
    }

    /**
     * Stops every running uploader at its next cancellation check and clears the run lock.
     */
    public static void cancelAll()
    {
        allCancelled = true;
        uploading = false;
    }

    /**
     * Adds the bytes of every book to be sent to progress.totalSize so the run percent can be
     * computed, and persists the queue before the check request reads it back from BookDao.
     */
    private void uploadPendingBooks()
    {
        Context context = ShareTextHelper.getContext();
        String userName = ServiceFacade.getInstance().getUserName();
        if (fromScan)
        {
            // Failed shelf items are put back to status 0 and counted; a missing size is read from
            // the file length, so an absent file counts as 0 bytes.
            List<BookDownloadInfo> books = BookDao.getShelfItems();

            if (progress == null)
            {
                progress = new UploadProgress(this);
            }

            for (BookDownloadInfo book : books)
            {
                if (book.isFailed())
                {
                    book.status = 0;
                    if (book.size <= 0)
                    {
                        book.size = new File(book.path).length();
                    }
                    BookDao.updateShelfItem(book);
                    progress.totalSize += book.size;
                }
            }
        }
        else
        {
            if (pendingBooks != null && pendingBooks.size() > 0)
            {
                if (progress == null)
                {
                    progress = new UploadProgress(this);
                }
                for (BookDownloadInfo book : pendingBooks)
                {
                    if (book.size <= 0)
                    {
                        book.size = new File(book.path).length();
                    }
                    progress.totalSize += book.size;
                }
                // The whole list replaces the user's shelf items, so uploadNextBook later finds
                // these books through findPendingShelfItem.
                BookDao.replaceShelfItems(context, userName, pendingBooks);
            }
        }

        if (isCancelled())
        {
            notifyFailure(10005, null);
            finish();
            return;
        }

        allCancelled = false;
        // While another run holds the lock no second check is started; the books persisted above
        // stay in the store, which uploadNextBook queries each time.
        if (!uploading)
        {
            transferStateTo(BookUploader.createCheck());
        }
    }

    /**
     * Pulls the next pending item from the shelf store; with none left it ends the run, otherwise
     * it starts the init stage for that book. It is called again after each book ends, so the
     * queue is driven by the store rather than by an in-memory list.
     */
    private void uploadNextBook()
    {
        BookDownloadInfo book = BookDao.findPendingShelfItem();
        // End of run: every shelf item that is not downloaded counts as an error, and the result
        // is reported as "complete|error", e.g. 3 done and 1 failed gives "3|1".
        if (book == null)
        {
            uploading = false;
            allCancelled = false;

            Logger.i("PRISTransactionUploadBook", "onTransactUpload():have no next book need upload");

            int completeCount = 0;
            int errorCount = 0;
            List<BookDownloadInfo> books = BookDao.getShelfItems();
            if (books != null)
            {
                List<String> errorBooks = new ArrayList<String>();
                for (BookDownloadInfo item : books)
                {
                    if (item.isDownloaded())
                    {
                        completeCount += 1;
                    }
                    else
                    {
                        errorBooks.add(item.title);
                        errorCount += 1;
                    }
                }
                if (errorCount > 0)
                {
                    String[] errorNames = new String[errorBooks.size()];
                    errorBooks.toArray(errorNames);
                    NotificationHelper.showSyncFailed(errorNames);
                }
                else
                {
                    NotificationHelper.showSyncFinished(completeCount);
                }
            }

            notifySuccess(0, completeCount + "|" + errorCount);
        }
        else
        {
            currentBook = book;
            // A book of zero or unknown size is failed at once; onUploadError then calls back into
            // uploadNextBook for the following item.
            if (currentBook.size <= 0)
            {
                onUploadError();
            }
            else
            {
                // Setting the lock here keeps uploadPendingBooks from queuing a second check and
                // lets notifyProgress send updates.
                uploading = true;
                transferStateTo(BookUploader.createInit(currentBook));
            }
        }
    }

    /**
     * Recomputes the size from the file, hashes the whole file into currentBook.extra and each
     * BLOCK_SIZE slice into currentBook.tags, recording each tag's offset and length so
     * buildDataRequest can later read a block by tag alone. Hashing reports stage 1 progress: 50
     * after the file hash, then the rest spread over the blocks.
     */
    private BaseRequest buildInitRequest()
    {
        BookDownloadInfo currentBook = this.currentBook;
        File file = new File(currentBook.path);
        currentBook.size = file.length();
        progress.bookSize = currentBook.size;
        progress.bookSent = 0;

        progress.setStage(1, 0);
        notifyStart();

        try
        {
            byte[] hash = MD5.getHash(file);
            currentBook.extra = MD5.asHex(hash);
            progress.setStage(1, 50);
            notifyProgress();

            if (isCancelled())
            {
                notifyFailure(10005, null);
                finish();
                return null;
            }

            // Ceiling division: 5 MiB gives 2 full blocks plus 1 for the 1 MiB remainder, 3 in
            // all; an exact multiple such as 4 MiB gives 2.
            int blockCount = ((int) currentBook.size) / BLOCK_SIZE;
            if (currentBook.size % BLOCK_SIZE != 0)
            {
                blockCount += 1;
            }
            String[] blocks = new String[blockCount];
            HashMap<String, Long> timestamps = new HashMap<String, Long>();
            HashMap<String, Integer> counts = new HashMap<String, Integer>();
            long remaining = currentBook.size;
            int counter = 0;

            // Offsets step by BLOCK_SIZE and the last block takes what remains, e.g. for 5 MiB:
            // (0, 2 MiB), (2 MiB, 2 MiB), (4 MiB, 1 MiB). Blocks with identical content get the
            // same tag and share one map entry, which points at identical bytes.
            while (remaining > 0)
            {
                long ts = BLOCK_SIZE * counter;
                int count = (int) (remaining < BLOCK_SIZE ? remaining : BLOCK_SIZE);
                hash = MD5.getHash(file, ts, count);
                String tag = MD5.asHex(hash);
                blocks[counter] = tag;
                timestamps.put(tag, ts);
                counts.put(tag, count);
                counter++;
                remaining -= BLOCK_SIZE;

                // With 3 blocks the stage value goes 66, 83, 100, which setStage(1, ...) scales to
                // a book percent of 6, 8 and 10.
                progress.setStage(1, 50 + ((50 * counter) / blockCount));
                notifyProgress();

                if (isCancelled())
                {
                    notifyFailure(10005, null);
                    finish();
                    return null;
                }
            }
            currentBook.tags = blocks;
            currentBook.timestamps = timestamps;
            currentBook.counts = counts;
        }
        catch (Exception e)
        {
            Logger.i("PRISTransactionUploadBook", "onTransactUploadInit():get MD5 IOException:" + e.toString());
            e.printStackTrace();
            notifyFailure(0, null);
            return null;
        }
        BaseRequest request;
        String url = ServerConfig.getBaseUrl() + "/book/uploadInit.atom";
        request = new PrisRequest(url, HttpMethod.POST);
        // The body lists the file name, size, whole-file MD5 and the block MD5s in file order;
        // onInitMessage takes the reply's blocks array as the list of blocks to send.
        JSONObject json = new JSONObject();
        try
        {
            json.put("filename", currentBook.title);
            json.put("filesize", currentBook.size);
            json.put("filemd5", currentBook.extra);

            JSONArray jBlocks = new JSONArray();
            for (int i = 0; i < currentBook.tags.length; i++)
            {
                jBlocks.put(currentBook.tags[i]);
            }
            json.put("blocks", jBlocks);
            byte[] postBytes = json.toString().getBytes();
            ByteArrayEntity entity = new ByteArrayEntity(postBytes);
            request.setEntity(entity);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            notifyFailure(0, null);
            return null;
        }

        return request;
    }

    /**
     * Streams one block straight from the file: the offset and length come from the maps filled in
     * buildInitRequest, the stream is skipped to the offset and StreamPart sends count bytes,
     * reporting each chunk to onTransfer through this listener. The block identity travels in the
     * query string rather than the body.
     */
    private BaseRequest buildDataRequest()
    {
        BookDownloadInfo currentBook = this.currentBook;
        FileInputStream fis = null;
        try
        {
            // The tag must be one computed locally in buildInitRequest, since onInitMessage
            // replaces tags with the server's list but leaves these maps as they were.
            long ts = currentBook.timestamps.get(blockMd5);
            int count = currentBook.counts.get(blockMd5);

            BaseRequest request;
            StringBuffer url = new StringBuffer("");
            url.append(ServerConfig.getBaseUrl()).append("/book/upload.atom");
            url.append("?").append("fileMD5=").append(currentBook.extra);
            url.append("&").append("blockMD5=").append(blockMd5);
            url.append("&").append("blockLength=").append(count);
            fis = new FileInputStream(new File(currentBook.path));
            fis.skip(ts);

            StreamPart streamPart = new StreamPart(fis, count);
            streamPart.setListener(this);
            request = new PrisRequest(url.toString(), HttpMethod.POST);
            request.setEntity(streamPart);
            return request;
        }
        catch (IOException e)
        {
            Logger.i("PRISTransactionUploadBook", "onTransactUploadData():split block IOException: " + e.toString());
            e.printStackTrace();
            // Closed here because no request will read the stream after this failure.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException closeError)
                {
                }
            }
            notifyFailure(0, null);
            return null;
        }
    }

    /**
     * Uploads the cover image as a multipart form when the book has one on disk; an empty path, a
     * missing file or a build error each report success with a null value instead of failing, and
     * no request is sent.
     */
    private BaseRequest buildResourceRequest()
    {
        String filePath = this.currentBook.coverImage;
        if (filePath == null || filePath.length() == 0)
        {
            Logger.i("PRISTransactionUploadBook", "onTransactUploadResource(): filePath is null");
            notifySuccess(0, null);
            return null;
        }
        File file = new File(filePath);
        if (!file.exists())
        {
            Logger.i("PRISTransactionUploadBook", "onTransactUploadResource(): file not exists, filePath:" + filePath);
            notifySuccess(0, null);
            return null;
        }
        try
        {
            String url = "/sns/info/upload.atom";
            BaseRequest request = new PrisRequest(url, HttpMethod.POST);
            MultipartEntity entity = new MultipartEntity(new ContentPart[] {new FormField("name", "test"),
                    new FormField("type", "1"),
                    new FilePart("test.jpg", file)});

            request.setEntity(entity);
            return request;
        }
        catch (Exception e)
        {
            Logger.i("PRISTransactionUploadBook", "onTransactUploadResource():IOException: " + e.toString());
            notifySuccess(0, null);
        }
        return null;
    }

    /**
     * Sends the book's metadata keyed by the whole-file MD5 from the init stage; the title also
     * serves as file name and description.
     */
    private BaseRequest buildInfoRequest()
    {
        BookDownloadInfo currentBook = this.currentBook;
        String url = ServerConfig.getBaseUrl() + "/book/updateInfo.atom";
        BaseRequest request = new PrisRequest(url, HttpMethod.POST);
        JSONObject json = new JSONObject();
        try
        {
            json.put("filemd5", currentBook.extra);
            json.put("filename", currentBook.title);
            json.put("title", currentBook.title);
            json.put("desc", currentBook.title);
            json.put("mime", currentBook.mediaType);
            json.put("submime", currentBook.bookMimeType);
            json.put("privacy", currentBook.enabled);
            json.put("setPrivacy", currentBook.visible);
            json.put("newPoints", currentBook.sortOrder);

            // Only a cover that is already a remote URL is sent, as set by onResourceMessage from
            // the upload reply; a local file path is left out.
            if (currentBook.coverImage != null && currentBook.coverImage.startsWith("http://"))
            {
                json.put("cover", currentBook.coverImage);
            }

            byte[] postBytes = json.toString().getBytes();
            ByteArrayEntity entity = new ByteArrayEntity(postBytes);
            request.setEntity(entity);
            return request;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            notifyFailure(0, null);
        }
        return null;
    }

    /**
     * Results produced off the main thread go straight to this request's success path.
     */
    @Override
    protected void onBackgroundMessage(int messageCode, Object value)
    {
        notifySuccess(messageCode, value);
    }

    /**
     * Ends the run: clears both static flags and shows every failed shelf item, even an empty
     * list, before the base class handles the message.
     */
    @Override
    protected void onMessage(int messageCode, Object value)
    {
        uploading = false;
        allCancelled = false;
        List<BookDownloadInfo> books = BookDao.getShelfItems();
        if (books != null)
        {
            List<String> errorBooks = new ArrayList<String>();
            for (BookDownloadInfo item : books)
            {
                if (item.isFailed())
                {
                    errorBooks.add(item.title);
                }
            }
            String[] errorNames = new String[errorBooks.size()];
            errorBooks.toArray(errorNames);
            NotificationHelper.showSyncFailed(errorNames);
        }

        super.onMessage(messageCode, value);
    }

    /**
     * Routes a finished child to the handler for its type; a cancel seen here fails the whole
     * request instead, so no further stage is queued.
     */
    @Override
    public void onChildFinished(int errCode, int type, int statusCode, Object jsonValue)
    {
        if (isCancelled())
        {
            notifyFailure(10005, null);
            finish();
            return;
        }

        switch (type)
        {
        case 309:
            onBookUploadedMessage(errCode, type, statusCode, jsonValue);
            break;

        case 80:
            onCheckMessage(errCode, type, statusCode, jsonValue);
            break;

        case 82:
            onInitMessage(errCode, type, statusCode, jsonValue);
            break;

        case 83:
            onBlockAckMessage(errCode, type, statusCode, jsonValue);
            break;

        case 85:
            onResourceMessage(errCode, type, statusCode, jsonValue);
            break;

        case 84:
            onInfoMessage(errCode, type, statusCode, jsonValue);
            break;
        }
    }

    /**
     * The check child has finished, so this request looks for the next pending book itself.
     */
    private void onCheckMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        uploadNextBook();
    }

    private void onInitMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        BookDownloadInfo currentBook = this.currentBook;
        if (!(jsonValue instanceof JSONObject))
        {
            Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadInit(): Object is not JSONObject, code="
                    + errCode + ";");

            notifyFailure(0, null);
        }
        else
        {
            JSONObject json = (JSONObject) jsonValue;
            try
            {
                String md5 = json.getString("filemd5");
                // The reply must echo the hash that was sent; a mismatch fails only this book and
                // the queue continues.
                if (!currentBook.extra.equals(md5))
                {
                    Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadInit(): file md5 not equals");
                    onUploadError();
                }
                else
                {
                    int status = json.getInt("fileStatus");
                    JSONArray jBlocks = json.getJSONArray("blocks");
                    // Status 0 or no blocks means nothing has to be sent: the whole book is
                    // credited as sent, stage 2 is shown as complete and the flow skips straight
                    // to the cover upload.
                    if (status == 0 || jBlocks == null || jBlocks.length() == 0)
                    {
                        Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadInit():file is exists on server.");
                        progress.bookSent = currentBook.size;
                        progress.bookSize = currentBook.size;
                        progress.totalSent += currentBook.size;
                        progress.setStage(2, 100);
                        currentBook.isLocal = true;
                        notifyProgress();
                        transferStateTo(BookUploader.createResource(currentBook));
                    }
                    else
                    {
                        String[] blocks = null;
                        if (jBlocks != null)
                        {
                            blocks = new String[jBlocks.length()];
                            for (int i = 0; i < jBlocks.length(); i++)
                            {
                                blocks[i] = jBlocks.getString(i);
                            }
                        }
                        // The server's list replaces the local tag list, so only those blocks are
                        // sent, one child at a time starting at index 0.
                        currentBook.tags = blocks;
                        blockIndex = 0;
                        String tag = currentBook.tags[blockIndex];
                        transferStateTo(BookUploader.createData(currentBook, tag));
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadInit():JSONException:" + e.toString());
                notifyFailure(0, null);
            }
        }
    }

    /**
     * Each acknowledged block queues the next one; once the index reaches the tag count, e.g. 3
     * for 3 blocks, the cover stage starts.
     */
    private void onBlockAckMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        blockIndex++;

        if ((blockIndex < currentBook.tags.length))
        {
            String tag = currentBook.tags[blockIndex];
            transferStateTo(BookUploader.createData(currentBook, tag));
        }
        else if ((blockIndex >= currentBook.tags.length - 1))
        {
            transferStateTo(BookUploader.createResource(currentBook));
        }
    }

    /**
     * A JSON reply replaces the local cover path with the uploaded image's url so buildInfoRequest
     * will include it, and a reply without url fails the request; a non-JSON value keeps the old
     * path. Otherwise the info stage follows at stage 3, 30, a book percent of 93.
     */
    private void onResourceMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        BookDownloadInfo currentBook = this.currentBook;

        if (jsonValue instanceof JSONObject)
        {
            JSONObject json = (JSONObject) jsonValue;
            try
            {
                currentBook.coverImage = json.getString("url");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadData():JSONException:" + e.toString());
                notifyFailure(0, null);
                return;
            }
        }
        progress.setStage(3, 30);
        notifyProgress();
        transferStateTo(BookUploader.createInfo(currentBook));
    }

    /**
     * Turns the server's info object into a Subscribe for the new book id and queues a
     * subscription sync as another child of this request.
     */
    private void onInfoMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        if (!(jsonValue instanceof JSONObject))
        {
            notifyFailure(0, null);
            return;
        }

        JSONObject json = (JSONObject) jsonValue;
        try
        {
            JSONObject jInfo = json.getJSONObject("info");
            LBookInfo info = new LBookInfo(jInfo);
            String userName = ServiceFacade.getInstance().getUserName();
            String token = ServiceFacade.getInstance().getSessionId();
            Subscribe subscribe = new Subscribe(info.getBookId(), info.getTitle());
            subscribe.setBookMime(info.getBookMime());
            subscribe.setBookSubMime(info.getBookSubMime());
            addRequest((CallbackTask) SubscribeSyncTask.ofSubscribe(userName, token, subscribe));

            // Extra counts from each book accumulate across the run.
            progress.extraCount += info.getExtraCount();
            progress.setStage(3, 60);
            notifyProgress();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logger.i("PRISTransactionUploadBook", "onChildMessageBookUploadData():JSONException:" + e.toString());
            notifyFailure(0, null);
        }
    }

    /**
     * Moves local state from the book's old id to the server entry id: copies the file between the
     * new book path and the local file, sets ratio 100 and marginTop 1 on the new layout, clones
     * reading data, passes the old Book to updateBookGroup for the new id, and deletes the old
     * subscription, shelf, catalog, section, highlight, bookmark and block records. A value that
     * is not a FeedResponse queues nothing further.
     */
    private void onBookUploadedMessage(int errCode, int type, int statusCode, Object jsonValue)
    {
        BookDownloadInfo currentBook = this.currentBook;
        if (jsonValue instanceof FeedResponse)
        {
            FeedResponse feedResponse = (FeedResponse) jsonValue;
            AtomEntry atomEntry = feedResponse.entries.getFirst();

            Subscribe subscribe = new Subscribe(atomEntry);
            String dstPath = subscribe.getBookPath();

            DirectoryUtils.copyFile(new File(dstPath), new File(currentBook.path));

            Context context = ShareTextHelper.getContext();
            String userName = ServiceFacade.getInstance().getUserName();
            BookLayout layout = BookDao.findBookRecord(context, userName, atomEntry.getEntryId());

            if (layout != null)
            {
                layout.ratio = 100f;
                layout.marginTop = 1;
                BookDao.updateBook(context, userName, atomEntry.getEntryId(), layout);
            }
            BookDao.cloneBookData(context, userName, currentBook.bookId, atomEntry.getEntryId());

            //Move Book object and subscribe group to new book
            Book book = (Book) DataCenter.getDataSubCenter(DataCategory.Book).getItemMap().get(currentBook.bookId);
            if (book != null)
            {
                SubscribeDbManager.updateBookGroup(ServiceFacade.getInstance().getUserName(), atomEntry.getEntryId(),
                                                   book);
            }
            DataCenter.getDataSubCenter(DataCategory.Book).remove(false, new String[] {currentBook.bookId});

            //Remove old shelf and book records
            Subscribe oldSubscribe = new Subscribe(currentBook.bookId);
            // The old id is wrapped in single quotes for the delete helpers below; the two
            // subscription deletes take the Subscribe object instead.
            String oldId = "'" + currentBook.bookId + "'";
            SubscribeDbManager.deleteSubscribeByAccount(userName, oldSubscribe);
            SubscribeDbManager.deleteShelfBook(userName, oldSubscribe);
            BookDao.deleteCatalogItems(context, userName, oldId);
            BookDao.deleteSections(context, userName, oldId, null);
            BookDao.deleteHighlightsOfBook(context, userName, oldId);
            BookDao.deleteBookmarksOfBook(context, userName, oldId);
            BookDao.deleteBookBlocks(context, userName, oldId);

            // Stage 3 at 90 is a book percent of 99; onBlockComplete then reports the book with
            // its new entry id.
            progress.setStage(3, 90);

            onBlockComplete(atomEntry.getEntryId());
        }
    }

    /**
     * Classifies a child failure by error code first, then by stage: code 1101 and codes 10002,
     * 10003 and 10009 end the run, a failed stage fails just the current book, a cover failure is
     * skipped, and anything else ends the run listing the unsent books.
     */
    @Override
    public void onChildFailed(int errCode, int type, int statusCode, Object jsonValue)
    {
        Logger.i("PRISTransactionUploadBook", "onChildError():errCode=" + errCode + ";type=" + type);

        switch (errCode)
        {
        case 1101:
        {
            uploading = false;
            allCancelled = false;
            // For the check child the counts feed a space error notification and the error count
            // is the failure value; e.g. 3 downloaded and 2 not gives showSyncSpaceError(3, 2).
            if (type == 80)
            {
                int completeCount = 0;
                int errorCount = 0;
                List<BookDownloadInfo> books = BookDao.getShelfItems();
                if (books != null)
                {
                    for (BookDownloadInfo item : books)
                    {
                        if (item.isDownloaded())
                        {
                            completeCount += 1;
                        }
                        else
                        {
                            errorCount += 1;
                        }
                    }

                    notifyFailure(errCode, Integer.valueOf(errorCount));
                    NotificationHelper.showSyncSpaceError(completeCount, errorCount);
                }
            }
            else
            {
                notifyFailure(errCode, jsonValue);
            }
            return;
        }

        case 10002:
        case 10003:
        case 10009:
        {
            uploading = false;
            allCancelled = false;
            // All three codes are reported as 10002; after a check failure every item not yet
            // downloaded is stored with status -1.
            notifyFailure(10002, jsonValue);

            if (type == 80)
            {
                NotificationHelper.showSyncNetError();
                List<BookDownloadInfo> books = BookDao.getShelfItems();
                if (books != null)
                {
                    for (BookDownloadInfo item : books)
                    {
                        if (!item.isDownloaded())
                        {
                            item.status = -1;
                            BookDao.updateShelfItem(item);
                        }
                    }
                }
            }
            return;
        }

        default:
            switch (type)
            {
            // A failed stage fails only this book and the queue continues with the next pending
            // item.
            case 84:
            case 309:
            case 83:
            case 82:
            {
                onUploadError();
                return;
            }

            // A cover upload failure does not fail the book: the info stage runs with the cover
            // field left as it was.
            case 85:
            {
                progress.setStage(3, 30);
                notifyProgress();
                transferStateTo(BookUploader.createInfo(currentBook));
                return;
            }

            default:
            {
                uploading = false;
                allCancelled = false;
                notifyFailure(errCode, jsonValue);

                List<BookDownloadInfo> books = BookDao.getShelfItems();
                if (books != null)
                {
                    List<String> errorBooks = new ArrayList<String>();
                    for (BookDownloadInfo item : books)
                    {
                        if (item.isFailed() || item.isPending())
                        {
                            errorBooks.add(item.title);
                        }
                    }
                    String[] errorNames = new String[errorBooks.size()];
                    errorBooks.toArray(errorNames);
                    NotificationHelper.showSyncFailed(errorNames);
                }

                return;
            }
            }
        }
    }

    @Override
    public void onTransferSummary(byte type, long totalBytes, long totalCount)
    {
    }

    /**
     * Called by StreamPart while a block is sent; bytes of kind 6 are added to both the book and
     * run counters and the stage 2 percent is recomputed, e.g. 2 MiB of 5 MiB gives 40, a book
     * percent of 42.
     */
    @Override
    public void onTransfer(byte type, int bytesTransferred)
    {
        if (type == 6)
        {
            progress.bookSent += bytesTransferred;
            progress.totalSent += bytesTransferred;
        }
        int percent = (int) (FloatMath.floor((progress.bookSent * 100) / progress.bookSize));
        progress.setStage(2, percent);

        // Listeners are told at the start and then each time the stage percent has grown by at
        // least 3 since the last notice, which limits how many updates one block produces;
        // lastPercent keeps the stage value, not the scaled book percent.
        if (progress.bookSent == 0 || (progress.bookSent >= progress.bookSent + 500 * 1024)
                || (percent >= progress.lastPercent + 3))
        {
            progress.lastPercent = percent;
            notifyProgress();
        }
    }

    /**
     * Stores status 1 for the book and tells listeners with code 9 before hashing begins.
     */
    private void notifyStart()
    {
        currentBook.status = 1;
        BookDao.updateShelfItem(currentBook);

        if (listeners != null)
        {
            String statusValue = buildStatusMessage(null);
            for (int i = 0; i < listeners.size(); i++)
            {
                ProcessListener observer = listeners.get(i);
                observer.onStatusChanged(9, statusValue);
            }
        }
    }

    /**
     * Code 1 updates go out only while the uploading flag is set, so they stop once a run has
     * ended or been cancelled.
     */
    private void notifyProgress()
    {
        if (listeners != null && uploading)
        {
            String statusValue = buildStatusMessage(null);
            for (int i = 0; i < listeners.size(); i++)
            {
                ProcessListener observer = listeners.get(i);
                observer.onStatusChanged(1, statusValue);
            }
        }
    }

    /**
     * Successful end of one book: status is updated and stored, listeners get code 7 with the new
     * entry id, and unless cancelled the next pending book is started.
     */
    private void onBlockComplete(String entryId)
    {
        currentBook.updateStatus();
        BookDao.updateShelfItem(currentBook);

        if (listeners != null)
        {
            String statusValue = buildStatusMessage(entryId);
            for (int i = 0; i < listeners.size(); i++)
            {
                ProcessListener observer = listeners.get(i);
                observer.onStatusChanged(7, statusValue);
            }
        }

        if (isCancelled())
        {
            notifyFailure(10005, currentBook.bookId);
            finish();
            return;
        }

        uploadNextBook();
    }

    /**
     * Failed end of one book: status -1 is stored and listeners get code 2; the queue then
     * continues unless cancelled, so one bad book does not stop the others.
     */
    private void onUploadError()
    {
        currentBook.status = -1;
        BookDao.updateShelfItem(currentBook);

        if (listeners != null)
        {
            String statusValue = buildStatusMessage(null);
            for (int i = 0; i < listeners.size(); i++)
            {
                ProcessListener observer = listeners.get(i);
                observer.onStatusChanged(2, statusValue);
            }
        }

        if (isCancelled())
        {
            notifyFailure(10005, currentBook.bookId);
            finish();
            return;
        }

        uploadNextBook();
    }

    /**
     * Builds "bookId|bookPercent|bookSent|totalPercent|entryId", where a null entryId appends the
     * text null. It also recomputes the run percent, e.g. 3 MiB of 10 MiB sent gives 30 (0 when
     * totalSize is 0), updates the progress notification and stores the book percent in pageCount,
     * so every listener notice also writes the store.
     */
    private String buildStatusMessage(String entryId)
    {
        BookDownloadInfo currentBook = this.currentBook;
        StringBuffer sb = new StringBuffer("").append(currentBook.bookId);

        //Overall percent across all books
        progress.totalPercent =
                        (progress.totalSize > 0 ? (int) FloatMath.floor((progress.totalSent * 100) / progress.totalSize)
                                : 0);

        sb.append("|").append(progress.getPercent()).append("|").append(progress.bookSent);
        sb.append("|").append(progress.getTotalPercent()).append("|").append(entryId);

        NotificationHelper.showSyncProgress(progress.getTotalPercent());

        currentBook.pageCount = progress.getPercent();
        BookDao.updateShelfItem(currentBook);

        return sb.toString();
    }

}
