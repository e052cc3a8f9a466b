// Stand-in for the small JSON helper library com.json (not served): reads an object of a class from JSON text.
package com.json.parser;

import com.alibaba.fastjson.JSON;

public class JsonUtils {
    /**
     * The object, or null when the text is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
