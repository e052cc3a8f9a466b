/*
 * Holds one highlight, a selected range within a chapter, and converts it to and from server JSON,
 * using "id" for serviceId and "secId" for chapterId as BookmarkData does. ServiceSyncMapper
 * stores the local revision in color and the modification time, as a decimal string, in desc.
 */
package com.netease.service.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 划线数据类
 * 
 */
public class HighlightData {
    /**
     * 服务器端划线ID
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
     * 笔记
     */
    public String remark;
    /**
     * 段落起始索引，章节内字符计数
     */
    public int startPos;
    /**
     * 段落结束索引，章节内字符计数
     */
    public int endPos;
    /**
     * 划线文本内容
     */
    public String selected;
    /**
     * 备注
     */
    public String desc;
    /**
     * 颜色索引
     */
    public int color;
    public int platform;
    /**
     * 原划线长度百分比位置
     */
    public float percent;
    /**
     * 操作描述
     */
    public String action;
    /**
     * 书籍ID
     */
    public String bookId;
    public HighlightData() {
        super();
    }

    /**
     * Every key is optional: missing strings become empty strings, missing ints 0 and a missing
     * percent NaN. bookId is not taken from the JSON and has to be set by the caller.
     */
    public HighlightData(JSONObject data) {
        this.serviceId = data.optString("id");
        this.updated = data.optLong("updated");
        this.chapterId = data.optString("secId");
        this.remark = data.optString("remark");
        this.startPos = data.optInt("startPos");
        this.endPos = data.optInt("endPos");
        this.selected = data.optString("selected");
        this.desc = data.optString("desc");
        this.color = data.optInt("color");
        this.platform = data.optInt("platform");
        this.percent = (float) data.optDouble("percent");
        this.action = data.optString("action");
    }

    public JSONObject toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", serviceId);
            params.put("updated", updated);
            params.put("secId", chapterId);
            params.put("remark", this.remark);
            // ServiceSyncMapper.toDtoHighlight builds these by summing paragraph lengths, so they
            // run across paragraph boundaries rather than restarting at each paragraph.
            params.put("startPos", startPos);
            params.put("endPos", endPos);
            params.put("selected", selected);
            params.put("desc", desc);
            params.put("color", color);
            params.put("platform", platform);
            // Written as a string, as in BookmarkData and ProgressData, so the receiving side must
            // accept a numeric string here.
            params.put("percent", String.valueOf(percent));
            params.put("action", action);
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
                .append(" ChapterId:").append(chapterId).append(" Remark:")
                .append(remark).append(" StartPos:").append(startPos)
                .append(" EndPos:").append(endPos).append(" Desc:").append(desc)
                .append(" Color:").append(color).append(" Platform:")
                .append(platform).append(" Percent:").append(percent)
                .append(" Action:").append(action);
        return sb.toString();
    }
}
