/*
 * Holds a reading position: the chapter ID, the fraction through that chapter and the fraction
 * through the whole book. The JSON constructor reads only updated, "secId" and percent, so
 * totalPercent and bookId keep their defaults after parsing, although toJson writes totalPercent.
 */
package com.netease.service.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读进度数据类
 */
public class ProgressData {
    /**
     * 最后更新时间
     */
    public long updated;
    /**
     * 当前阅读章节ID
     */
    public String chapterId;
    /**
     * 当前章节进度百分比
     */
    public float percent;
    /**
     * 整本书阅读进度百分比
     */
    public float totalPercent;
    /**
     * 书籍ID
     */
    public String bookId;

    public ProgressData() {
        super();
    }

    public ProgressData(JSONObject data) {
        this.updated = data.optLong("updated");
        this.chapterId = data.optString("secId");
        this.percent = (float) data.optDouble("percent");
    }

    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("updated", updated);
            params.put("secId", chapterId);
            // Both fractions go out as strings; on input a missing "percent" parses as NaN.
            params.put("percent", String.valueOf(percent));
            params.put("totalPercent", String.valueOf(totalPercent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BookId:").append(bookId).append(" UpdateTime:")
                .append(updated).append(" ChapterId:").append(chapterId)
                .append(" PercentOfChapter:").append(percent);
        return sb.toString();
    }

	public long getUpdated() {
        return updated;
    }
}
