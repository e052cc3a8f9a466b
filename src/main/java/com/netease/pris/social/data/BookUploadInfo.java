/*
 * Parses an upload summary JSON object into a book count, a link and two lists: book entries from
 * "uploadbooklist" and action entries from "list". Each array element is wrapped in its own
 * BookInfo or AppActionInfo. Action entries must pass a filter before they are kept. A null object
 * parses nothing, and both lists then stay null.
 */
package com.netease.pris.social.data;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUploadInfo extends SocialDataBase {

    private List<BookInfo> bookList;
    private int uploadBookCount;
    private String uploadBookLink;
    private List<AppActionInfo> actionList;

    public BookUploadInfo(JSONObject json) {
        if (null != json) {
            uploadBookCount = json.optInt("uploadbookcount");
            uploadBookLink = json.optString("uploadbooklink");
            JSONArray arr = json.optJSONArray("uploadbooklist");
            // Created even when the array is missing, so a non-null json always yields a list,
            // possibly empty.
            bookList = new LinkedList<BookInfo>();
            if (null != arr) {
                int count = arr.length();
                for (int index = 0; index < count; index++) {
                    bookList.add(new BookInfo(arr.optJSONObject(index)));
                }
            }

            JSONArray actionArr = json.optJSONArray("list");
            actionList = new LinkedList<AppActionInfo>();
            if (null != actionArr) {
                int count = actionArr.length();
                for (int index = 0; index < count; index++) {
                    AppActionInfo info = new AppActionInfo(actionArr.optJSONObject(index));
                    // Only entries that are valid but have no info are dropped; invalid entries
                    // and valid entries with info are both kept.
                    if (!info.isValid() || info.hasInfo()) {
                        actionList.add(info);
                    }
                }
            }
        }
    }

    public List<BookInfo> getBookList() {
        return bookList;
    }

    public int getUploadBookCount() {
        return uploadBookCount;
    }

    public List<AppActionInfo> getActionList() {
        return actionList;
    }

    public void setActionList(List<AppActionInfo> actionList) {
        this.actionList = actionList;
    }
}
