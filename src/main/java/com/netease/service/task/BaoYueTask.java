/*
 * Fetches baoyue data from the server and parses the JSON replies. The kind of request is fixed by
 * the task id that each static factory passes to the constructor. execute builds one PrisRequest
 * for that id and hands it to deliver, or reports failure and finishes when nothing can be sent.
 * The request is either a path that was given or built, or, for 409 and 410, a POST of ids read
 * from BookDao. onBackgroundMessage switches on the same id: 405 and 406 yield a category list,
 * 407 and 408 yield one PRISBaoYue that is also cached, and 409 and 410 reconcile the stored
 * BaoyueInfo rows with the reply. Every outcome reaches listeners through notifySuccess or
 * notifyFailure with what set to 0.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.PRISBaoYue;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.social.SocialPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoYueTask extends ProtocolRequest {

    /**
     * These four fields are used only by 407 when no url is set; they feed the query string that
     * execute builds.
     */
    private String baoyueId;
    private boolean requireBookList;
    private boolean freeOnly = false;
    private int sortType;

    /**
     * Path used by every id except 409 and 410; ofBaoYueInfo leaves it null so that execute builds
     * it from the fields above.
     */
    private String url;

    protected BaoYueTask(int taskId) {
        super(taskId);
    }

    /**
     * Id 405 lists categories from the given path, or from the default columns path when the path
     * is null or empty.
     */
    public static BaoYueTask applySettingsJson(String _url) {
        BaoYueTask baoyueTask = new BaoYueTask(405);
        baoyueTask.url = _url;
        return baoyueTask;
    }

    /**
     * Id 406 parses replies the same way as 405 but has no default path, so a null url reaches
     * PrisRequest as it is.
     */
    public static BaoYueTask ofColumnsPage(String _url) {
        BaoYueTask baoyueTask = new BaoYueTask(406);
        baoyueTask.url = _url;
        return baoyueTask;
    }

    /**
     * Id 407 with an explicit path, which means baoyueId and the other query fields are not used.
     */
    public static BaoYueTask ofBaoYue(String _url) {
        BaoYueTask baoyueTask = new BaoYueTask(407);
        baoyueTask.url = _url;
        return baoyueTask;
    }

    /**
     * Also id 407, but url stays null, so execute builds the path from these arguments; e.g. id
     * b1, sortType 2, requireBookList true and freeOnly false give
     * /book/baoyueInfo.atom?baoyueId=b1&s=2&requirebooklist=1.
     */
    public static BaoYueTask ofBaoYueInfo(String baoyueId, boolean requireBookList, boolean freeOnly, int sortType) {
        BaoYueTask baoyueTask = new BaoYueTask(407);
        baoyueTask.baoyueId = baoyueId;
        baoyueTask.requireBookList = requireBookList;
        baoyueTask.freeOnly = freeOnly;
        baoyueTask.sortType = sortType;
        return baoyueTask;
    }

    /**
     * Id 408 is parsed like 407, with the path used as given.
     */
    public static BaoYueTask ofBaoYueDetail(String _url) {
        BaoYueTask baoyueTask = new BaoYueTask(408);
        baoyueTask.url = _url;
        return baoyueTask;
    }

    /**
     * Id 409 refreshes stored BaoyueInfo rows that have no book id; it takes no arguments because
     * the ids come from BookDao.
     */
    public static BaoYueTask ofUserBooks() {
        return new BaoYueTask(409);
    }

    /**
     * Id 410 refreshes the stored rows that do have a book id, through the free-read status call.
     */
    public static BaoYueTask ofFreeReadStatus() {
        return new BaoYueTask(410);
    }


    /**
     * On every path this either hands exactly one request to deliver or calls notifyFailure and
     * finish.
     */
    @SuppressWarnings("FindBugsSwitchMissingDefault") @Override public void execute() {
        BaseRequest request = null;

        switch (getTaskId()) {
            case 405:
                // The fallback is written back into url, so a second execute on the same task
                // reuses it.
                if (TextUtils.isEmpty(url))
                {
                    url = "/book/baoyueColumns.atom";
                }
                request = new PrisRequest(url);
                break;
            case 406:
                request = new PrisRequest(url);
                break;
            case 407:
                // Only an unset path is built here; a url given through ofBaoYue is sent
                // unchanged.
                if (url == null || url.length() <= 0)
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("/book/baoyueInfo.atom");
                    sb.append("?baoyueId=").append(baoyueId);
                    // A sortType of 0 or less leaves out the s parameter.
                    if (sortType > 0)
                    {
                        sb.append("&s=").append(sortType);
                    }
                    if (requireBookList)
                    {
                        sb.append("&requirebooklist=1");
                    }
                    if (freeOnly)
                    {
                        sb.append("&f=1");
                    }
                    // Stored back in url, so a rerun sends the same built path instead of building
                    // it again.
                    url = sb.toString();
                }
                request = new PrisRequest(url);
                break;
            case 408:
                request = new PrisRequest(url);
                break;
            case 409:
                // Collects the book keys of stored rows that have no book id; a null or empty
                // store leaves this list null, which leads to the failure branch below.
                ArrayList<String> baoyueTempId = null;
                {
                    List<BaoyueInfo> baoyues = BookDao
                            .getBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName());
                    if (baoyues != null && baoyues.size() > 0)
                    {
                        baoyueTempId = new ArrayList<String>();
                        for (BaoyueInfo bi : baoyues)
                        {
                            // Rows with a book id are skipped here and handled by 410 instead.
                            if (!bi.hasBookId())
                            {
                                baoyueTempId.add(bi.getBookKey());
                            }
                        }
                    }
                }
                if (baoyueTempId != null && baoyueTempId.size() > 0)
                {
                    JSONObject jObj = null;
                    try
                    {
                        JSONArray jsonbaoyueIds = new JSONArray();
                        for (String tId : baoyueTempId)
                        {
                            jsonbaoyueIds.put(tId);
                        }
                        jObj = new JSONObject();
                        // The body keeps list order, e.g. keys a and b give
                        // {"baoyueIds":["a","b"]}.
                        jObj.put("baoyueIds", jsonbaoyueIds);
                        String json = jObj.toString();
                        request = new PrisRequest("/book/multiBaoyueInfo.atom", HttpMethod.POST);
                        // getBytes encodes with the platform default charset.
                        request.setEntity(new ByteArrayEntity(json.getBytes()));
                    } catch (JSONException e)
                    {
                        // After a JSON error request stays null, and the check after the switch
                        // reports failure.
                        e.printStackTrace();
                    }
                } else
                {
                    // With nothing to query, no request is sent; failure is reported and the task
                    // is finished.
                    notifyFailure(0, null);
                    finish();
                    return;
                }
                break;
            case 410:
                // Mirrors 409 with the filter inverted: only rows with a book id are sent, under
                // the key bookIds.
                ArrayList<String> bookIdList = null;
                {
                    List<BaoyueInfo> baoyues = BookDao
                            .getBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName());
                    if (baoyues != null && baoyues.size() > 0)
                    {
                        bookIdList = new ArrayList<String>();
                        for (BaoyueInfo bi : baoyues)
                        {
                            if (bi.hasBookId())
                            {
                                bookIdList.add(bi.getBookKey());
                            }
                        }
                    }
                }
                if (bookIdList != null && bookIdList.size() > 0)
                {
                    JSONObject jObj = null;
                    try
                    {
                        JSONArray jsonBookIds = new JSONArray();
                        for (String tId : bookIdList)
                        {
                            jsonBookIds.put(tId);
                        }
                        jObj = new JSONObject();
                        jObj.put("bookIds", jsonBookIds);
                        String json = jObj.toString();
                        request = new PrisRequest("/book/getBookFreeReadStatus.atom", HttpMethod.POST);
                        request.setEntity(new ByteArrayEntity(json.getBytes()));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // As for 409, an empty selection sends nothing and ends the task at once.
                    notifyFailure(0, null);
                    finish();
                    return;
                }
                break;
        }
        // request is null here for an unknown id or after a JSON error in 409 or 410.
        if (request != null)
        {
            deliver(request);
        } else
        {
            notifyFailure(0, null);
            finish();
        }
    }

    /**
     * Wraps this task in a DeliveryTask with the payload and the success and failure codes chosen
     * by the caller.
     */
    @Override public DeliveryTask createDelivery(Object payload, int whatSuccess, int whatFailure) {
        return new DeliveryTask(this, payload, whatSuccess, whatFailure);
    }

    /**
     * Each successful case returns early; a non-String message, an unknown id or a JSON error
     * falls through to the failure at the bottom.
     */
    @SuppressWarnings("FindBugsSwitchFallthrough") @Override public void onBackgroundMessage(int what,
                                                                                             Object message) {
        if (message != null && message instanceof String)
        {
            switch (getTaskId()) {
                case 405:
                case 406:
                    try
                    {
                        JSONObject jObj = new JSONObject((String) message);
                        LinkedList<SubCenterCategory> categoryList = new LinkedList<SubCenterCategory>();
                        String next = null;
                        // A reply without a baoyue array still succeeds, with an empty list and a
                        // null next.
                        JSONArray jArray = jObj.optJSONArray("baoyue");
                        if (jArray != null)
                        {
                            for (int i = 0; i < jArray.length(); i++)
                            {
                                categoryList.add(new SubCenterCategory(jArray.optJSONObject(i)));
                            }
                            // optString gives an empty string when next is absent, so a parsed
                            // array never pairs with a null next.
                            next = jObj.optString("next");
                        }
                        notifySuccess(0, new SocialPayload(categoryList, next));
                        return;
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case 407:
                case 408:
                    try
                    {
                        JSONObject jObj = new JSONObject((String) message);
                        PRISBaoYue baoyue = null;
                        // A reply without a baoyue object counts as a failure even though the JSON
                        // parsed.
                        JSONObject jsonBaoYue = jObj.optJSONObject("baoyue");
                        if (jsonBaoYue != null)
                        {
                            baoyue = new PRISBaoYue(jsonBaoYue);
                            // The same object is also saved as a BaoyueInfo for the current user,
                            // in the store that 409 and 410 read through getBaoyueInfos.
                            BaoyueInfo baoyueInfo = new BaoyueInfo(jsonBaoYue);
                            BookDao.saveBaoyueInfo(ShareTextHelper.getContext(),
                                    ServiceFacade.getInstance().getUserName(), baoyueInfo);
                        } else
                        {
                            notifyFailure(0, null);
                            return;
                        }
                        notifySuccess(0, new SocialPayload(baoyue, jObj.optString("next")));
                        return;
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case 409:
                    try
                    {
                        // Re-reads the store instead of reusing the list from execute; rows
                        // without a book id go into oldMap, keyed by book key.
                        List<BaoyueInfo> baoyueList = BookDao
                                .getBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName());
                        Map<String, BaoyueInfo> oldMap = new HashMap<String, BaoyueInfo>();
                        for (BaoyueInfo bi : baoyueList)
                        {
                            if (!bi.hasBookId())
                            {
                                oldMap.put(bi.getBookKey(), bi);
                            }
                        }
                        JSONObject jObj = new JSONObject((String) message);
                        List<BaoyueInfo> updateBooks = new LinkedList<BaoyueInfo>();
                        JSONArray jsonBoYueList = jObj.optJSONArray("baoyue");
                        if (jsonBoYueList != null)
                        {
                            for (int i = 0; i < jsonBoYueList.length(); i++)
                            {
                                BaoyueInfo baoyue = new BaoyueInfo(jsonBoYueList.optJSONObject(i));
                                updateBooks.add(baoyue);
                                // Each returned row is removed from oldMap, so what remains was
                                // stored but is missing from the reply; e.g. stored a, b, c and
                                // reply a, c leave b to delete.
                                oldMap.remove(baoyue.getBookKey());
                            }
                        }
                        // Returned rows are saved before the leftovers are deleted; a reply
                        // without a baoyue array saves nothing and deletes every stored row
                        // without a book id.
                        BookDao.saveBaoyueInfos(ShareTextHelper.getContext(),
                                ServiceFacade.getInstance().getUserName(), updateBooks);
                        if (oldMap.size() > 0)
                        {
                            List<BaoyueInfo> deleteBooks = new ArrayList<BaoyueInfo>();
                            deleteBooks.addAll(oldMap.values());
                            BookDao.deleteBaoyueInfos(ShareTextHelper.getContext(),
                                    ServiceFacade.getInstance().getUserName(), deleteBooks);
                        }
                        // The payload carries the rows just saved and no next value.
                        notifySuccess(0, new SocialPayload(updateBooks, null));
                        return;
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
                case 410:
                    try
                    {
                        List<BaoyueInfo> bookList = BookDao
                                .getBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName());
                        Map<String, BaoyueInfo> oldMap = new HashMap<String, BaoyueInfo>();
                        for (BaoyueInfo bi : bookList)
                        {
                            if (bi.hasBookId())
                            {
                                oldMap.put(bi.getBookKey(), bi);
                            }
                        }
                        JSONObject jObj = new JSONObject((String) message);
                        List<BaoyueInfo> updateBooks = new LinkedList<BaoyueInfo>();
                        // Replies for 410 come under freeRead, not under baoyue.
                        JSONArray jsonBaoyues = jObj.optJSONArray("freeRead");
                        if (jsonBaoyues != null)
                        {
                            for (int i = 0; i < jsonBaoyues.length(); i++)
                            {
                                BaoyueInfo baoyue = new BaoyueInfo(jsonBaoyues.optJSONObject(i));
                                // The row's id becomes its book id before getBookKey is used to
                                // look it up in oldMap and before the row is saved.
                                baoyue.setBookId(baoyue.id);
                                updateBooks.add(baoyue);
                                oldMap.remove(baoyue.getBookKey());
                            }
                        }
                        BookDao.saveBaoyueInfos(ShareTextHelper.getContext(),
                                ServiceFacade.getInstance().getUserName(), updateBooks);
                        if (oldMap.size() > 0)
                        {
                            List<BaoyueInfo> deleteBooks = new ArrayList<BaoyueInfo>();
                            deleteBooks.addAll(oldMap.values());
                            BookDao.deleteBaoyueInfos(ShareTextHelper.getContext(),
                                    ServiceFacade.getInstance().getUserName(), deleteBooks);
                        }
                        notifySuccess(0, new SocialPayload(updateBooks, null));
                        return;
                    } catch (JSONException ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
        // Reached for a non-String message, an unknown id, or after a JSONException in any case.
        notifyFailure(0, null);
    }

}
