/*
 * Converts a response body into a fastjson JSONObject and turns server-reported failures into
 * ServiceException.
 */
package com.netease.library.service.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.netease.library.service.ServiceException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import okio.Okio;

import retrofit2.Converter;

public class JsonResultConverter implements Converter<ResponseBody, JSONObject> {

    /**
     * Target type handed to fastjson; JsonResultConverterFactory only ever supplies
     * JSONObject.class.
     */
    private final Type type;

    public JsonResultConverter(final Type type) {
        this.type = type;
    }

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
        return parseResponse(value);
    }

    /**
     * Reads the whole body as UTF-8, parses it, and throws on a null parse result or any nonzero
     * resCode. A missing resCode reads as 0 and passes. The body is closed in finally on every
     * path.
     */
    public JSONObject parseResponse(ResponseBody responseBody) throws IOException {
        try {
            String jsonStr = Okio.buffer(responseBody.source()).readUtf8();
            JSONObject result = JSON.parseObject(jsonStr, type, new Feature[0]);
            if (result == null) {
                throw new ServiceException(99999);
            }
            int resCode = result.getIntValue("resCode");
            if (resCode != 0) {
                throw new ServiceException(resCode, result.getString("resDesc"));
            }
            return result;
        } finally {
            responseBody.close();
        }
    }
}
