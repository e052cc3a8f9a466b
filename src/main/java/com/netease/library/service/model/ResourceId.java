package com.netease.library.service.model;

import com.a.a.e_2;

/**
 * 资源id
 */
public class ResourceId  {

    private long resourceId;

    /**
     * A missing or non-numeric "resContent" yields 0. For example, "123" gives 123 and "abc" gives
     * 0.
     */
    public ResourceId(e_2 json) {
        String resId = json.j("resContent");
        try {
            resourceId = Long.parseLong(resId);
        } catch (Exception e) {
            resourceId = 0;
        }
    }

    public long getResourceId() {
        return resourceId;
    }

}
