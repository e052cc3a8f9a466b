/*
 * Posts the names as a JSON array, then on the background path turns the JSON answer into
 * BookNameSearch objects. Success wraps the results with the caller's key; any unusable answer is
 * handed to onMessage instead.
 */
package com.netease.service.task.request;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.social.SocialPayload;
import com.netease.service.task.ProtocolRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the book names found in a text in the store. Reports 2335 with a SocialPayload whose
 * target is the List of BookNameSearch and whose title is the key the caller passed (the book
 * title the names were found in).
 */
public class IdListTask extends ProtocolRequest {

    private final List<String> names;
    private final String key;

    private IdListTask(List<String> names, String key) {
        super(2335);
        this.names = names;
        this.key = key;
    }

    public static IdListTask create(List<String> names, String key) {
        return new IdListTask(names, key);
    }

    @Override
    public void execute() {
        // names must not be null; the array keeps the list's order and duplicates, so [A, B, A] is
        // sent as ["A","B","A"].
        JSONArray array = new JSONArray();
        for (String name : names) {
            array.put(name);
        }
        PrisRequest request = new PrisRequest("/book/searchBookNames.json", HttpMethod.POST);
        request.addHeader("Content-Type", "application/json");
        // getBytes uses the platform default charset.
        request.setEntity(new ByteArrayEntity(array.toString().getBytes()));
        sendRequest(request);
    }

    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        return new DeliveryTask(this, data, priority, group);
    }

    /**
     * Only a String body with resCode 0 succeeds; entries without a name are skipped.
     */
    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        List<BookNameSearch> results = null;
        if (payload instanceof String) {
            try {
                JSONObject json = new JSONObject((String) payload);
                // A missing resCode reads as -1 and fails; a resCode 0 answer with no "books"
                // array still succeeds with an empty list.
                if (json.optInt("resCode", -1) == 0) {
                    results = new ArrayList<BookNameSearch>();
                    JSONArray books = json.optJSONArray("books");
                    for (int i = 0; books != null && i < books.length(); i++) {
                        JSONObject book = books.optJSONObject(i);
                        // optString with a null fallback means entries lacking a "name" key are
                        // dropped, not turned into empty names.
                        if (book != null && book.optString("name", null) != null) {
                            results.add(new BookNameSearch(book));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // results is still null for a non-string payload, a non-zero resCode or a parse exception;
        // all of these go to onMessage with code 0 and no data.
        if (results == null) {
            onMessage(0, null);
            return;
        }
        SocialPayload socialPayload = new SocialPayload();
        socialPayload.setTarget(results);
        // The key is passed through unchanged and may be null.
        socialPayload.setTitle(key);
        notifySuccess(0, socialPayload);
    }
}
