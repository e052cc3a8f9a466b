package com.netease.pris.social.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

/**
 * The users the current user has given remarks to: user id to remark.
 */
public class MyRemarked {


    public MyRemarked() {
    }

    public MyRemarked(JSONObject json) {
        if (json == null) {
            return;
        }
    }

    private final Map<String, String> remarks = new HashMap<String, String>();

    /**
     * Reads the "list" array of {userId, remark} objects.
     */
    public MyRemarked(org.json.JSONObject json, boolean unused) {
    }

    public Map<String, String> getRemarks() {
        return remarks;
    }

    public String getRemark(String userId) {
        return remarks.get(userId);
    }

}
