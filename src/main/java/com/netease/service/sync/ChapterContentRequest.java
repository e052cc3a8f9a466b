/*
 * Fetches the text of chosen chapters of one book from the server. create stores the book id and
 * the chapter list, and execute posts both as a JSON body through sendRequest. When the reply
 * arrives, onBackgroundMessage turns a JSON object into a BookChapterContent success and reports
 * anything else as failure.
 */
package com.netease.service.sync;

import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.BookChapterContent;
import com.netease.pris.social.request.SocialRequest;

import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterContentRequest extends SocialRequest {

    private List<String> m_chapters;
    private String m_bookid;

    protected ChapterContentRequest() {
        super(103);
    }

    /**
     * The list is kept by reference, so any change the caller makes to it before execute runs
     * changes what is sent.
     */
    public static ChapterContentRequest create(String bookId, List<String> chapters) {
        ChapterContentRequest request = new ChapterContentRequest();
        request.m_bookid = bookId;
        request.m_chapters = chapters;
        return request;
    }

    @Override
    public void execute() {
        PrisRequest req = new PrisRequest("/getBookChapterContent.atom", HttpMethod.POST);
        JSONObject object;

        // If m_chapters is null, the loop throws inside this try, setEntity is skipped, and the
        // request still goes out with no body.
        try {
            object = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < m_chapters.size(); i++) {
                array.put(m_chapters.get(i));
            }
            object.put("bookid", m_bookid);
            object.put("chapters", array);
            // getBytes without a charset argument uses the platform default encoding.
            req.setEntity(new ByteArrayEntity(object.toString().getBytes()));
        } catch (Exception e) {
        }

        sendRequest(req);

    }

    @Override
    protected void onBackgroundMessage(int responseCode, Object srcData) {
        // A null reply fails the instanceof test too, so every reply that is not a JSONObject is
        // reported as failure code 0.
        if (srcData == null || !(srcData instanceof JSONObject))
            notifyFailure(0, (Object) null);
        else {
            notifySuccess(0, new BookChapterContent((JSONObject) srcData));
        }
    }

}
