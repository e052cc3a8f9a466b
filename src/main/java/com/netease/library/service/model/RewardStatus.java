/*
 * Parses a points exchange page from fastjson: balance, ranking, nickname, rules URL, and a list
 * of exchange options as ValueItem objects. While parsing, the final option is flagged as last.
 * getItems returns the internal list itself.
 */
package com.netease.library.service.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 瑞分兑换信息
 */
public class RewardStatus {

    /**
     * Starts empty, so a response without "list" gives an empty list and no item is flagged.
     */
    private List<ValueItem> items = new ArrayList<ValueItem>();

    /**当前瑞分*/
    private int balance;
    /**排名*/
    private int ranking;
    /**粉丝名称*/
    private String nickName;
    /**规则介绍*/
    private String introduceUrl;
    
    public RewardStatus(JSONObject json) {
        balance = json.getIntValue("balance");
        ranking = json.getIntValue("ranking");
        nickName = json.getString("nickName");
        introduceUrl = json.getString("introduceUrl");
        JSONArray jlist = json.getJSONArray("list");
        if (jlist != null && jlist.size() > 0) {
            int size = jlist.size();
            for (int i = 0; i < size; i++) {
                JSONObject jitem = jlist.getJSONObject(i);
                ValueItem item = new ValueItem(jitem);
                // Flags only the final index; with three items, only index 2 gets last = true.
                if (i == size - 1) {
                    item.setLast(true);
                }
                items.add(item);
            }
        }
    }

    /**
     * @return 当前瑞分
     */
    public int getBalance() {
        return balance;
    }

    /**
     * @return 排名
     */
    public int getRanking() {
        return ranking;
    }

    /**
     * @return 粉丝名称
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @return 规则介绍
     */
    public String getIntroduceUrl() {
        return introduceUrl;
    }

    public List<ValueItem> getItems() {
        return items;
    }

}
