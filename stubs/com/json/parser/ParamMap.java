// Stand-in for the small JSON helper library com.json (not served): a JSON object read from text, or built to text.
package com.json.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

public class ParamMap extends LinkedHashMap<String, Object> {

    /**
     * The members of a JSON object; an empty map for text that is not one.
     */
    public static ParamMap parse(String json) {
        ParamMap map = new ParamMap();
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                map.putAll(object);
            }
        } catch (RuntimeException e) {
            // not a JSON object
        }
        return map;
    }

    public Integer getInteger(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public ParamMap putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public String toJson() {
        return JSON.toJSONString(this);
    }
}
