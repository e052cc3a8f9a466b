/*
 * Holds one reading-note entry and maps it to and from the server's JSON, where the server ID
 * travels as "id" and the chapter ID as "secId". bookId is neither read nor written here, so
 * callers set it separately.
 */
package com.netease.service.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读书笔记数据类
 * 
 */
public class BookmarkData {
    /**
     * 服务器端读书笔记ID
     */
    public String serviceId;
    /**
     * 服务器端最后更新时间
     */
    public long updated;
    /**
     * 章节页ID
     */
    public String chapterId;
    /**
     * 章节内光标所处百分比位置
     */
    public float percent;
    /**
     * 备注
     */
    public String desc;
    /**
     * 操作描述
     */
    public String action;
    public int platform;
    /**
     * 书籍ID
     */
    public String bookId;
    public BookmarkData() {
        super();
    }

    /**
     * optDouble yields NaN when "percent" is missing, so percent becomes NaN rather than 0; it
     * also accepts the numeric string that toJson writes. Other missing keys give empty strings or
     * 0.
     */
    public BookmarkData(JSONObject data) {
        this.serviceId = data.optString("id");
        this.updated = data.optLong("updated");
        this.chapterId = data.optString("secId");
        this.percent = (float) data.optDouble("percent");
        this.desc = data.optString("desc");
        this.action = data.optString("action");
        this.platform = data.optInt("platform");
    }

    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", serviceId);
            params.put("updated", updated);
            params.put("secId", chapterId);
            // percent goes out as a decimal string, not a JSON number.
            params.put("percent", String.valueOf(percent));
            params.put("desc", desc);
            params.put("action", action);
            params.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BookId:").append(bookId).append(" ServiceId:")
                .append(serviceId).append(" UpdateTime:").append(updated)
                .append(" ChapterId:").append(chapterId)
                .append(" PercentOfChapter:").append(percent).append(" Desc:")
                .append(desc).append(" Action:").append(action)
                .append(" Platform").append(platform);
        return sb.toString();
    }
}
