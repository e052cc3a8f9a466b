/*
 * Parses a fans ranking page from fastjson: the user's own rank, an introduction URL, a link to
 * the next page, and the members. Members whose nickname is empty are dropped while parsing.
 * getFansList returns the internal list itself, not a copy.
 */
package com.netease.library.service.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名信息
 */
public class FansRanking {

    /**
     * Starts empty, so a response with no "list" still gives an empty list rather than null.
     */
    private List<FansMember> fansList = new ArrayList<FansMember>();

    /**自己的排名*/
    private int ranking;
    /**介绍页URL*/
    private String introduceUrl;
    /**下一页的 URL*/
    private String nextUrl;

    public FansRanking(JSONObject json) {
        ranking = json.getIntValue("ranking");
        introduceUrl = json.getString("introduceUrl");
        JSONArray jList = json.getJSONArray("list");
        if (jList != null && jList.size() > 0) {
            for (int i = 0; i < jList.size(); i++) {
                JSONObject j = jList.getJSONObject(i);
                FansMember f = new FansMember(j);
                // Filters out members with no nickname; from three entries where one has a blank
                // name, the list keeps two.
                if (!TextUtils.isEmpty(f.getNickName())) {
                    fansList.add(f);
                }
            }
        }
        // A missing "next" key leaves nextUrl null.
        nextUrl = json.getString("next");
    }

    /**
     * @return 自己的排名
     */
    public int getRanking() {
        return ranking;
    }

    /**
     * @return 介绍页URL
     */
    public String getIntroduceUrl() {
        return introduceUrl;
    }

    /**
     * @return 排名列表
     */
    public List<FansMember> getFansList() {
        return fansList;
    }

    /**
     * @return 下一页的 URL
     */
    public String getNextUrl() {
        return nextUrl;
    }

}
