/*
 * Reads the "resContent" string of a fastjson object as a long resource id, using 0 when it cannot
 * be read.
 */
package com.netease.library.service.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 资源id
 */
public class ResourceId  {

    private long resourceId;

    public ResourceId(JSONObject json) {
        String resId = json.getString("resContent");
        try {
            // A null, empty or non-numeric value such as "12a" throws here, and the catch turns it
            // into 0.
            resourceId = Long.parseLong(resId);
        } catch (Exception e) {
            resourceId = 0;
        }
    }

    public long getResourceId() {
        return resourceId;
    }

}
