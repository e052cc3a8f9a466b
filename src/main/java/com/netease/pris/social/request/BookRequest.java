/*
 * Issues book calls: books by an id list or by user, a book from a full url, capacity, buying,
 * activities and section price. execute picks the endpoint by task id, and onBackgroundMessage
 * parses the reply by the same id. Each factory sets only the fields its task reads. Id lists go
 * out as a POST body of the form {"ids":[...]}; the other calls use query parameters. Replies that
 * are not JSON, and task ids without a parsing branch, end in notifyFailure(0, null).
 */
package com.netease.pris.social.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.social.data.AppBookBrief;
import com.netease.pris.social.data.AppBookCatalog;
import com.netease.pris.social.data.AppUploadBookInfo;
import com.netease.pris.social.data.BookCapacity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookRequest extends SocialRequest {
    private List<String> bookIds;
    private String userId;
    private String bookId;
    private String sectionId;
    private String url;

    protected BookRequest(int taskId) {
        super(taskId);
    }

    /**
     * Shares task id 96 with myBooksOf; execute uses a non-empty bookIds list first and falls back
     * to the userId query otherwise.
     */
    public static BookRequest myBooksByIds(List<String> bookIds) {
        BookRequest request = new BookRequest(96);
        request.bookIds = bookIds;
        return request;
    }

    public static BookRequest myBooksOf(String userId) {
        BookRequest request = new BookRequest(96);
        request.userId = userId;
        return request;
    }

    /**
     * The given url is used as the whole request path.
     */
    public static BookRequest bookFromUrl(String url) {
        BookRequest request = new BookRequest(97);
        request.url = url;
        return request;
    }

    public static BookRequest capacity() {
        return new BookRequest(98);
    }

    public static BookRequest buyBooks(List<String> bookIds) {
        BookRequest request = new BookRequest(99);
        request.bookIds = bookIds;
        return request;
    }

    public static BookRequest activities() {
        return new BookRequest(101);
    }

    public static BookRequest sectionPrice(String bookId, String sectionId) {
        BookRequest request = new BookRequest(102);
        request.bookId = bookId;
        request.sectionId = sectionId;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest request = null;

        switch (getTaskId()) {
        case 96: {
            // A non-empty list becomes a POST body, for example ["a","b"] becomes
            // {"ids":["a","b"]}. A null or empty list turns into a GET request with userId.
            if (bookIds != null && bookIds.size() > 0) {
                try {

                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < bookIds.size(); i++) {
                        array.put(bookIds.get(i));
                    }
                    obj.put("ids", array);

                    request = new PrisRequest("/sns/info/getMyBook.atom", HttpMethod.POST);
                    // String.getBytes() encodes with the platform default charset.
                    request.setEntity(new ByteArrayEntity(obj.toString().getBytes()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                request = new PrisRequest("/sns/info/getMyBook.atom");
                request.addQueryParam("userId", userId);
            }
        }
            break;

        case 97:
            request = new PrisRequest(url);
            break;
        case 98:
            request = new PrisRequest("/book/capacity.atom");
            break;
        case 99: {
            try {
                // Unlike task 96 there is no fallback here: a null or empty bookIds leaves request
                // null when it reaches sendRequest.
                if (bookIds != null && bookIds.size() > 0) {
                    JSONObject obj = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < bookIds.size(); i++) {
                        array.put(bookIds.get(i));
                    }
                    obj.put("ids", array);

                    request = new PrisRequest("/book/buy.atom", HttpMethod.POST);
                    request.setEntity(new ByteArrayEntity(obj.toString().getBytes()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
            break;
        case 100:
            request = new PrisRequest("/book/txtCatalog.atom");
            request.addQueryParam("id", bookId);
            break;
        case 101:
            request = new PrisRequest("/book/activitiesInfo.atom");
            break;
        case 102:
            request = new PrisRequest("/book/sectionPrice.atom");
            request.addQueryParam("bookId", bookId);
            request.addQueryParam("sectionId", sectionId);
        default:
            break;
        }
        sendRequest(request);
    }

    @Override
    protected void onBackgroundMessage(int what, Object msg) {
        if (msg != null && (msg instanceof JSONObject)) {
            JSONObject object = (JSONObject) msg;
            switch (getTaskId()) {
            case 96:
            // Both tasks are parsed into AppUploadBookInfo and carry the reply's "next" string
            // beside it.
            case 97: {
                AppUploadBookInfo info = new AppUploadBookInfo(object);
                SocialPayload payload = new SocialPayload(info, object.optString("next"));
                notifySuccess(0, payload);
                return;
            }
            case 98: {
                BookCapacity capacity = new BookCapacity(object);
                // The parsed object's isSuccess decides the outcome; otherwise its own resCode and
                // resDesc are passed to notifyFailure.
                if (capacity.isSuccess()) {
                    notifySuccess(0, capacity);
                } else {
                    notifyFailure(capacity.getResCode(), capacity.getResDesc());
                }
                return;
            }
            case 99: {
                AppBookBrief brief = new AppBookBrief(object);
                if (brief.isSuccess()) {
                    notifySuccess(0, brief);
                } else {
                    notifyFailure(brief.getResCode(), brief.getResDesc());
                }
                return;
            }
            case 100: {
                JSONArray array = object.optJSONArray("list");
                List<AppBookCatalog> catalogs = new ArrayList<AppBookCatalog>();
                for (int i = 0; i < array.length(); i++) {
                    AppBookCatalog catalog = new AppBookCatalog(array.optJSONObject(i));
                    catalogs.add(catalog);
                }
                SocialPayload payload = new SocialPayload(catalogs, null);
                payload.setCount(object.optInt("count"));
                notifySuccess(0, payload);
                return;
            }
            case 101: {
                AppActivitiesInfo info = new AppActivitiesInfo(object);
                notifySuccess(0, info);
                return;
            }
            case 102: {
                // optInt gives 0 for a missing resCode, so a reply without one is handled as
                // success.
                int resCode = object.optInt("resCode");
                int resValue = 0;
                if (resCode == 0) {
                    // -1 marks a missing field. nprice wins over price, and a missing or negative
                    // result is reported as "0". For example, nprice 30 with price 50 gives "30";
                    // price 50 alone gives "50"; neither gives "0".
                    int newPrice = object.optInt("nprice", -1);
                    int oldPrice = object.optInt("price", -1);
                    if (newPrice != -1) {
                        resValue = newPrice;
                    } else if (oldPrice != -1) {
                        resValue = oldPrice;
                    } else {
                        resValue = -1;
                    }
                    notifySuccess(0, String.valueOf(resValue < 0 ? 0 : resValue));
                } else {
                    notifyFailure(resCode, object.optString("resDesc"));
                }
                return;
            }
            }
        }
        // Reached only when no case above returned: the reply is not JSON, or the task id has no
        // branch.
        notifyFailure(0, null);
    }
}
