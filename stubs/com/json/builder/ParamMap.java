// Stand-in for the small JSON helper library com.json (not served): builds a JSON object from key/value pairs.
package com.json.builder;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;

public class ParamMap extends LinkedHashMap<String, Object> {
    @Override
    public ParamMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    public String build() {
        return JSON.toJSONString(this);
    }
}
